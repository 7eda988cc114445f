// Stand-in for the host: the default attribute set of an entity type (+ Builder). Written from the mod's callers.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;

public class AttributeSupplier {
  private final Map<Attribute, Double> values;

  AttributeSupplier(Map<Attribute, Double> values) { this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values)); }
  public static Builder m_22244_() { return new Builder(); }
  public boolean m_22258_(Attribute a) { return values.containsKey(a); }
  public double m_22245_(Attribute a) {
    Double v = values.get(a);
    if (v == null) throw new IllegalArgumentException("Can't find attribute " + a);
    return v;
  }
  /** A fresh instance per entity; null when the type has no such attribute. */
  public AttributeInstance createInstance(Attribute a) {
    Double v = values.get(a);
    return v == null ? null : new AttributeInstance(a, v);
  }
  public Set<Attribute> attributes() { return values.keySet(); }

  public static class Builder {
    private final Map<Attribute, Double> values = new LinkedHashMap<>();

    public Builder() { }
    public Builder m_22266_(Attribute a) { values.put(a, a.m_22082_()); return this; }
    public Builder m_22268_(Attribute a, double v) { values.put(a, v); return this; }
    public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    public Builder add(Attribute a) { return m_22266_(a); }
    public Builder add(Attribute a, double v) { return m_22268_(a, v); }
    public AttributeSupplier build() { return m_22265_(); }
  }
}
