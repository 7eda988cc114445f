// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.fml;

import net.minecraft.client.Minecraft;

public class ModList {
    public ModList() { }
    public static ModList get() { return null; }
    public boolean isLoaded(String modId) { return false; }
}
