// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.client.Minecraft;

public class LivingDeathEvent extends LivingEvent {
    public LivingDeathEvent() { }
    public LivingDeathEvent(LivingEntity entity, net.minecraft.world.damagesource.DamageSource source) { } // needed by entity
}
