// Stand-in for the host: a named block state property with its allowed values. Written from the mod's callers.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public abstract class Property<T> {
    private final String name;
    private final List<T> values;

    public Property() { this("property", List.of()); }
    protected Property(String name, List<T> values) { this.name = name; this.values = List.copyOf(values); }
    public String getName() { return name; }
    public Collection<T> getPossibleValues() { return values; }
    public String getName(T value) { return String.valueOf(value).toLowerCase(java.util.Locale.ROOT); }
    /** The value whose name is the given text, or null. */
    public T getValue(String text) {
        for (T v : values) if (getName(v).equals(text)) return v;
        return null;
    }
    @Override public String toString() { return name; }
}
