// Stand-in for the host: Forge's mod-bus event that gives modded entity types their attributes. Written from the mod's callers.
package net.minecraftforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    /** Every supplier put through any posted event; the entity code looks its type up with {@link #supplier}. */
    private static final Map<EntityType<?>, AttributeSupplier> ATTRIBUTES = new LinkedHashMap<>();

    public EntityAttributeCreationEvent() { }

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        if (ATTRIBUTES.containsKey(entity)) throw new IllegalStateException("Duplicate attributes for " + entity);
        ATTRIBUTES.put(entity, map);
    }
}
