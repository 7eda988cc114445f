// Stand-in for the host: the sounds the mod plays (named by their field ids). Written from the mod's callers.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11859_ = new SoundEvent(new ResourceLocation("minecraft", "sound.f_11859_"));
    public static final SoundEvent f_11860_ = new SoundEvent(new ResourceLocation("minecraft", "sound.f_11860_"));
    public static final SoundEvent f_144243_ = new SoundEvent(new ResourceLocation("minecraft", "sound.f_144243_"));
}
