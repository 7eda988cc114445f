// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.client.Minecraft;

public abstract class Entity {
    public Entity() { }
    public Entity(EntityType<?> type, Level level) { }
    protected SynchedEntityData f_19804_;
    public float f_19789_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public boolean f_19794_;
    public int f_19797_;
    public boolean f_19812_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public boolean f_19862_;
    public Level m_9236_() { return null; }
    public UUID m_20148_() { return null; }
    public int m_19879_() { return 0; }
    public SynchedEntityData m_20088_() { return null; }
    public double m_20185_() { return 0; }
    public double m_20186_() { return 0; }
    public double m_20189_() { return 0; }
    public Vec3 m_20182_() { return null; }
    public Vec3 m_20184_() { return null; }
    public void m_20256_(Vec3 v) { }
    public void m_20334_(double x, double y, double z) { }
    public AABB m_20191_() { return null; }
    public void m_20011_(AABB box) { }
    public float m_20205_() { return 0; }
    public float m_20206_() { return 0; }
    public float m_146908_() { return 0; }
    public float m_146909_() { return 0; }
    public boolean m_20159_() { return false; }
    public boolean m_213877_() { return false; }
    public boolean m_5833_() { return false; }
    public boolean m_6084_() { return false; }
    public boolean m_20145_() { return false; }
    public void m_6842_(boolean b) { }
    public int m_20146_() { return 0; }
    public void m_20301_(int v) { }
    public int m_20094_() { return 0; }
    public void m_7311_(int v) { }
    public int m_146888_() { return 0; }
    public void m_146917_(int v) { }
    public void m_20242_(boolean b) { }
    public void m_20124_(Pose p) { }
    public Pose m_20089_() { return null; }
    public void m_6210_() { }
    public void m_146870_() { }
    public void m_8127_() { }
    public boolean m_20310_(int level) { return false; }
    public boolean m_6144_() { return false; }
    public String m_20149_() { return null; }
    public void m_6021_(double x, double y, double z) { }
    public double m_20280_(Entity other) { return 0; }
    public void m_6593_(Component name) { }
    public void m_20340_(boolean b) { }
    public float m_20236_(Pose p) { return 0; }
    public void m_6478_(MoverType type, Vec3 movement) { }
    public void m_8119_() { }
    protected void m_8097_() { }
    protected void m_7378_(CompoundTag tag) { }
    protected void m_7380_(CompoundTag tag) { }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public boolean m_6094_() { return false; }
    public void m_7334_(Entity other) { }
    public PushReaction m_7752_() { return null; }
    public boolean m_6673_(DamageSource source) { return false; }
    protected CompoundTag serializeCaps() { return null; }
    protected void deserializeCaps(CompoundTag tag) { }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { }
    public void m_6034_(double x, double y, double z) { }
    public EntityDimensions m_6972_(Pose pose) { return null; }
    public Entity m_20201_() { return null; }
}
