// Stand-in for the host: the default attribute set of an entity type (+ Builder). Written from the mod's callers.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;

public class AttributeSupplier {
  private final Map<Attribute, Double> values;

  AttributeSupplier(Map<Attribute, Double> values) { this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values)); }
  public static Builder m_22244_() { return new Builder(); }
  /** A fresh instance per entity; null when the type has no such attribute. */
  public AttributeInstance createInstance(Attribute a) {
    Double v = values.get(a);
    return v == null ? null : new AttributeInstance(a, v);
  }

  public static class Builder {
    private final Map<Attribute, Double> values = new LinkedHashMap<>();

    public Builder() { }
    public Builder m_22266_(Attribute a) { values.put(a, a.m_22082_()); return this; }
    public Builder m_22268_(Attribute a, double v) { values.put(a, v); return this; }
    public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
  }
}
