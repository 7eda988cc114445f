// Stand-in for the host: Minecraft's Mob (no AI: flags, persistence, target). Written from the mod's callers.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
  private static final AttributeSupplier FALLBACK = m_21552_().m_22265_();
  private boolean noAi, persistenceRequired;
  private LivingEntity target;

  protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

  /** createMobAttributes */
  public static AttributeSupplier.Builder m_21552_() {
    return m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22281_);
  }
  @Override protected AttributeSupplier defaultAttributes() { return FALLBACK; }

  public void m_21557_(boolean b) { noAi = b; }
  public boolean m_21525_() { return noAi; }
  public void m_21530_() { persistenceRequired = true; }
  public LivingEntity m_5448_() { return target; }
  /**
   * Sets the target directly; Forge's Mob.setTarget first posts LivingChangeTargetEvent.
   */
  public void m_6710_(LivingEntity target) { this.target = target; }
  public boolean m_6785_(double distanceToClosestPlayer) { return true; }

  @Override public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128379_("PersistenceRequired", persistenceRequired);
    if (noAi) tag.m_128379_("NoAI", true);
  }

  @Override public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    persistenceRequired = tag.m_128471_("PersistenceRequired");
    noAi = tag.m_128471_("NoAI");
  }
}
