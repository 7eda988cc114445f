// Stand-in for the host: an entity attribute (id, default, range). Written from the mod's callers.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
  private final String id;
  private final double defaultValue, min, max;

  public Attribute(String id, double defaultValue, double min, double max) { this.id = id; this.defaultValue = defaultValue; this.min = min; this.max = max; }
  public Attribute() { this("generic", 0, -Double.MAX_VALUE, Double.MAX_VALUE); }
  public double m_22082_() { return defaultValue; }
  public double m_6740_(double v) { return Double.isNaN(v) ? min : Math.max(min, Math.min(max, v)); }
  @Override public String toString() { return id; }
}
