// Stand-in for the host: a typed key (registry + location), interned so == works. Written from the mod's callers.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

public class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registry, ResourceLocation loc) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry + " / " + loc, k -> new ResourceKey<>(registry, loc));
    }
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation loc) {
        return intern(registry.location, loc);
    }
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation loc) { return intern(ROOT, loc); }
    public ResourceLocation m_135782_() { return location; }
    @Override public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
