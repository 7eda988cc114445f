// Stand-in for the host: an entity type's attribute set. Written from the mod's callers.
package net.minecraft.world.entity.ai.attributes;

// needed by forge (EntityAttributeCreationEvent.put); the entity area fills it in
public class AttributeSupplier {
}
