// Stand-in for the host: default attribute suppliers per entity type (filled from EntityAttributeCreationEvent). Written from the mod's callers.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;
import net.minecraft.world.entity.EntityType;

public class DefaultAttributes {
  private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

  public static AttributeSupplier m_22297_(EntityType<?> type) { return SUPPLIERS.get(type); }
}
