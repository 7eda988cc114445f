// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;

public class Registries {
    public Registries() { }
    public static final ResourceKey<Registry<Level>> f_256858_ = null;
}
