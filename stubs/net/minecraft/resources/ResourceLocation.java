// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.resources;

import net.minecraft.client.Minecraft;

public class ResourceLocation {
    public ResourceLocation() { }
    public ResourceLocation(String s) { }
    public ResourceLocation(String ns, String path) { }
    public static ResourceLocation m_135820_(String s) { return null; }
}
