// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;

public class EntityTravelToDimensionEvent extends EntityEvent {
    public EntityTravelToDimensionEvent() { }
    public ResourceKey<Level> getDimension() { return null; }
    public EntityTravelToDimensionEvent(Entity entity, ResourceKey<Level> dimension) { } // needed by entity
}
