// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.sounds;

import net.minecraft.client.Minecraft;

public class SoundEvent {
    public SoundEvent() { }
}
