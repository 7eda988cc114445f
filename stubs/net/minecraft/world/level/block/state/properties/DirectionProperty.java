// Stand-in for the host: a Direction-valued block state property. Written from the mod's callers.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, List<Direction> values) { super(name, values); }
    public static DirectionProperty create(String name, Direction... values) { return new DirectionProperty(name, List.of(values)); }
    /** Horizontal facing: north, south, west, east. */
    public static final DirectionProperty HORIZONTAL_FACING = create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
}
