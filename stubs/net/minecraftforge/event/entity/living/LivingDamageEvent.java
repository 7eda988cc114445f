// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.client.Minecraft;

public class LivingDamageEvent extends LivingEvent {
    public LivingDamageEvent() { }
    public float getAmount() { return 0; }
    public LivingDamageEvent(LivingEntity entity, net.minecraft.world.damagesource.DamageSource source, float amount) { } // needed by entity
}
