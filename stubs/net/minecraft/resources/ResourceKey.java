// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.resources;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;

public class ResourceKey<T> {
    public ResourceKey() { }
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation loc) { return null; }
    public ResourceLocation m_135782_() { return null; }
}
