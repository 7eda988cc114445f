// Stand-in for the host: a simple insertion-ordered registry. Written from the mod's callers.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    /**
     * A repeated id or value is silently ignored here (the first wins); the game's MappedRegistry
     * throws on duplicates instead.
     */
    @Override public synchronized T register(ResourceLocation id, T value) {
        byId.putIfAbsent(id, value);
        byValue.putIfAbsent(value, id);
        return value;
    }
    @Override public synchronized T get(ResourceLocation id) { return id == null ? null : byId.get(id); }
    @Override public synchronized ResourceLocation getKey(T value) { return byValue.get(value); }
}
