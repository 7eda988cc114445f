// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.sounds;

import net.minecraft.client.Minecraft;

public class SoundEvents {
    public SoundEvents() { }
    public static final SoundEvent f_11859_ = null;
    public static final SoundEvent f_11860_ = null;
    public static final SoundEvent f_144243_ = null;
}
