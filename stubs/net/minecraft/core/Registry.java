// Stand-in for the host: a name <-> value registry. Written from the mod's callers.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** Registers value under id (first registration of an id wins) and returns it. */
    T register(ResourceLocation id, T value);
    T get(ResourceLocation id);
    ResourceLocation getKey(T value);
}
