// Stand-in for the host: a block with its property values (immutable; setValue returns a new state). Written from the mod's callers.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block m_60734_() { return owner; }
    public boolean isAir() { return owner == null || owner.properties().isAir; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + this);
        return (T) v;
    }
    public boolean m_61138_(Property<?> p) { return values.containsKey(p); }
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V v) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + this);
        if (!p.getPossibleValues().contains(v)) throw new IllegalArgumentException("Cannot set property " + p + " to " + v + " on " + this);
        if (values.get(p).equals(v)) return this;
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(p, v);
        return new BlockState(owner, copy);
    }
    /** isFaceSturdy: a full collision cube has sturdy faces. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        return owner != null && owner.isFaceSturdy(this, level, pos, face);
    }
    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner == null ? VoxelShape.EMPTY : owner.getCollisionShape(this, level, pos);
    }

    /**
     * Compares owner and values because setValue builds fresh objects here, whereas the game
     * creates every state up front, so each combination is one shared instance.
     */
    @Override public boolean equals(Object o) {
        return this == o || o instanceof BlockState s && s.owner == owner && s.values.equals(values);
    }
    @Override public int hashCode() { return System.identityHashCode(owner) * 31 + values.hashCode(); }
    /** Written as "namespace:path[prop=value,...]"; Block.stateFromString reads it back. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public String toString() {
        String id = owner == null ? "minecraft:air" : String.valueOf(owner.id());
        if (values.isEmpty()) return id;
        return id + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName(e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
