// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.fml;

import java.util.function.*;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
    public DistExecutor() { }
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) { }
}
