// Stand-in for the host: an active status effect (effect id, duration, amplifier) with NBT save/load. Written from the mod's callers.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;

public class MobEffectInstance {
  private final String effect;
  private int duration;
  private final int amplifier;

  public MobEffectInstance(String effect, int duration, int amplifier) { this.effect = effect; this.duration = duration; this.amplifier = amplifier; }
  public String effect() { return effect; }
  /** Counts down one tick; false once run out. */
  public boolean tick() { return duration < 0 || --duration > 0; }

  public CompoundTag m_19555_(CompoundTag tag) {
    tag.m_128359_("Id", effect);
    tag.m_128405_("Duration", duration);
    tag.m_128405_("Amplifier", amplifier);
    return tag;
  }

  public static MobEffectInstance m_19560_(CompoundTag tag) {
    if (tag == null || !tag.m_128441_("Id")) return null;
    return new MobEffectInstance(tag.m_128461_("Id"), tag.m_128451_("Duration"), tag.m_128451_("Amplifier"));
  }
  @Override public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
