// Stand-in for the host: an entity's width and height. Written from the mod's callers.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
  public final float width, height;
  public final boolean fixed;

  public EntityDimensions(float width, float height, boolean fixed) { this.width = width; this.height = height; this.fixed = fixed; }
  public static EntityDimensions m_20398_(float w, float h) { return new EntityDimensions(w, h, false); }
  public static EntityDimensions m_20395_(float w, float h) { return new EntityDimensions(w, h, true); }
  /** The box of these dimensions standing at (x, y, z) (feet centre). */
  public AABB m_20384_(double x, double y, double z) {
    double r = width / 2.0;
    return new AABB(x - r, y, z - r, x + r, y + height, z + r);
  }
  @Override public String toString() { return "EntityDimensions w=" + width + ", h=" + height; }
}
