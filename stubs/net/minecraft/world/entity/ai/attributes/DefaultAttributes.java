// Stand-in for the host: default attribute suppliers per entity type (filled from EntityAttributeCreationEvent). Written from the mod's callers.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;
import net.minecraft.world.entity.EntityType;

public class DefaultAttributes {
  private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

  /** Stand-in: the host/forge puts each supplier of EntityAttributeCreationEvent here. */
  public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
  public static AttributeSupplier m_22297_(EntityType<?> type) { return SUPPLIERS.get(type); }
  public static boolean m_22301_(EntityType<?> type) { return SUPPLIERS.containsKey(type); }
}
