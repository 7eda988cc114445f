// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;

public abstract class Mob extends LivingEntity {
    public Mob() { }
    public Mob(EntityType<? extends Mob> type, Level level) { }
    public void m_21557_(boolean b) { }
    public void m_21530_() { }
    public boolean m_21525_() { return false; }
    public LivingEntity m_5448_() { return null; }
    public void m_6710_(LivingEntity target) { }
    public boolean m_6785_(double distanceToClosestPlayer) { return false; }
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_21552_() { return null; } // needed by projmod (Elsewhere attributes)
}
