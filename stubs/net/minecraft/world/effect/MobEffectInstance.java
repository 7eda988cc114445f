// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.client.Minecraft;

public class MobEffectInstance {
    public MobEffectInstance() { }
    public CompoundTag m_19555_(CompoundTag tag) { return null; }
    public static MobEffectInstance m_19560_(CompoundTag tag) { return null; }
}
