/*
 * Holds one standard door entry, with public slot and coordinates, and accessors that turn missing
 * or vertical orientation values into usable defaults.
 */
package patch.elsewhere.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

/**
 * A configured standard (randomly routed) door: its slot, lower-half position, orientation and
 * arrival side. Missing orientation values read as NORTH, LEFT and FRONT.
 */
public final class DoorEndpoint {
    /**
     * Within a world, the repository trims the slot and requires it to be unique and free of |
     * before the entry is kept.
     */
    public String slot;
    public int x;
    public int y;
    public int z;
    private Direction facing;
    private DoorHingeSide hinge;
    private DoorOutputSide outputSide;

    public DoorEndpoint(String slot, int x, int y, int z, Direction facing, DoorHingeSide hinge, DoorOutputSide outputSide) {
        this.slot = slot;
        this.x = x;
        this.y = y;
        this.z = z;
        this.facing = facing;
        this.hinge = hinge;
        this.outputSide = outputSide;
    }

    public BlockPos pos() {
        return new BlockPos(x, y, z);
    }

    public Direction facingDirection() {
        // UP and DOWN are treated like a missing facing, so a vertical value also reads as NORTH.
        return facing == null || facing == Direction.UP || facing == Direction.DOWN ? Direction.NORTH : facing;
    }

    public DoorHingeSide hingeSide() {
        return hinge == null ? DoorHingeSide.LEFT : hinge;
    }

    public DoorOutputSide outputSide() {
        return outputSide == null ? DoorOutputSide.FRONT : outputSide;
    }
}
