/*
 * Records a direct door's own block and orientation together with the world id and block it leads
 * to; accessors rebuild BlockPos values from the int fields and replace missing orientation with
 * defaults.
 */
package patch.elsewhere.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

/**
 * A configured direct door: its lower-half position and orientation, and the world id and block
 * it leads to. Positions are stored as plain numbers.
 */
public final class DirectDoorEndpoint {
    private int x;
    private int y;
    private int z;
    public String targetWorld;
    private int targetX;
    private int targetY;
    private int targetZ;
    public float yaw;
    public float pitch;
    private Direction facing;
    private DoorHingeSide hinge;

    public DirectDoorEndpoint(BlockPos pos, String targetWorld, BlockPos targetPos, float yaw, float pitch,
            Direction facing, DoorHingeSide hinge) {
        this.x = pos.m_123341_();
        this.y = pos.m_123342_();
        this.z = pos.m_123343_();
        this.targetWorld = targetWorld;
        this.targetX = targetPos.m_123341_();
        this.targetY = targetPos.m_123342_();
        this.targetZ = targetPos.m_123343_();
        this.yaw = yaw;
        this.pitch = pitch;
        this.facing = facing;
        this.hinge = hinge;
    }

    public BlockPos pos() {
        return new BlockPos(x, y, z);
    }

    public BlockPos targetPos() {
        return new BlockPos(targetX, targetY, targetZ);
    }

    public Direction facingDirection() {
        // A missing or vertical facing falls back to NORTH, so a door always gets a horizontal
        // facing; for example, UP reads as NORTH.
        return facing == null || facing == Direction.UP || facing == Direction.DOWN ? Direction.NORTH : facing;
    }

    public DoorHingeSide hingeSide() {
        // An entry without a hinge reads as LEFT.
        return hinge == null ? DoorHingeSide.LEFT : hinge;
    }

    /**
     * Matches only the door's own block and never the target coordinates; the snapshot's
     * directEndpointAt uses it for lookups by position.
     */
    boolean at(int px, int py, int pz) {
        return x == px && y == py && z == pz;
    }
}
