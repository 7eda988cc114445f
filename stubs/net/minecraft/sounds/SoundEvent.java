// Stand-in for the host: a sound id (sounds are not played). Written from the mod's callers.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(ResourceLocation location) { this.location = location; }
    @Override public String toString() { return location.toString(); }
}
