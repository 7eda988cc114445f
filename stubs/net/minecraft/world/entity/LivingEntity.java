// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;

public abstract class LivingEntity extends Entity {
    public LivingEntity() { }
    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) { }
    public float m_21223_() { return 0; }
    public float m_21233_() { return 0; }
    public float m_6103_() { return 0; }
    public void m_7911_(float v) { }
    public boolean m_21219_() { return false; }
    public Collection<MobEffectInstance> m_21220_() { return null; }
    public boolean m_7292_(MobEffectInstance e) { return false; }
    public Optional<BlockPos> m_21257_() { return null; }
    public void m_21258_() { }
    public boolean m_5803_() { return false; }
    public void m_5796_() { }
    public void m_5802_(BlockPos pos) { }
    public Direction m_21259_() { return null; }
    public int m_6062_() { return 0; }
    public AttributeInstance m_21051_(Attribute a) { return null; }
    public boolean m_142582_(Entity e) { return false; }
    protected void m_8097_() { }
    public void m_7378_(CompoundTag tag) { }
    public void m_7380_(CompoundTag tag) { }
    public void m_21153_(float health) { }
}
