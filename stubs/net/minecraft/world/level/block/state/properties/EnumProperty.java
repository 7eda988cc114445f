// Stand-in for the host: an enum-valued block state property. Written from the mod's callers.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;

public class EnumProperty<T> extends Property<T> {
    protected EnumProperty(String name, List<T> values) { super(name, values); }
    public static <E extends Enum<E>> EnumProperty<E> create(String name, Class<E> type) {
        return new EnumProperty<>(name, Arrays.asList(type.getEnumConstants()));
    }
}
