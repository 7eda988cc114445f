// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    public EntityEvent() { }
    public Entity getEntity() { return null; }
}
