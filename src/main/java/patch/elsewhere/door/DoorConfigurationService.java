/*
 * Places and configures the mod's door blocks for one world definition on a server level.
 * ensureWorld handles the standard doors first, then the direct doors. For each one it calls
 * ensureDoor so the position holds a two-block door of the matching block, then configures the
 * door block entity found there. Standard doors get a slot and output side, while direct doors get
 * a destination resolved through one config snapshot. ensureDoor rewrites each half only when it
 * doesn't already match, and it prefers the facing and hinge of a correct existing lower half over
 * the configured ones.
 */
package patch.elsewhere.door;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import patch.elsewhere.registry.ModBlocks;
import patch.elsewhere.world.DirectDoorEndpoint;
import patch.elsewhere.world.DoorEndpoint;
import patch.elsewhere.world.WorldConfigRepository;
import patch.elsewhere.world.WorldDefinition;

public final class DoorConfigurationService {
    private DoorConfigurationService() {
    }

    public static void ensureWorld(ServerLevel level, WorldDefinition world) {
        for (DoorEndpoint endpoint : world.standardDoors) {
            // Null entries in the list are skipped without placing anything.
            if (endpoint == null) {
                continue;
            }
            ensureDoor(level, endpoint.pos(), false, endpoint.facingDirection(), endpoint.hingeSide());
            // The block entity is looked up after placement; if the position holds no
            // ElsewhereDoorBlockEntity, configuration is skipped for that door.
            if (level.m_7702_(endpoint.pos()) instanceof ElsewhereDoorBlockEntity door) {
                door.setRandomSlot(endpoint.slot);
                door.setRandomOutputSide(endpoint.outputSide());
            }
        }
        // A null direct-door list ends the pass after the standard doors; an empty list just loops
        // zero times.
        if (world.directDoors == null) {
            return;
        }
        // One snapshot serves the whole loop, so every direct door resolves its target against the
        // same config.
        WorldConfigRepository.Snapshot config = WorldConfigRepository.get().snapshot();
        for (DirectDoorEndpoint endpoint : world.directDoors) {
            if (endpoint == null) {
                continue;
            }
            ensureDoor(level, endpoint.pos(), true, endpoint.facingDirection(), endpoint.hingeSide());
            if (level.m_7702_(endpoint.pos()) instanceof ElsewhereDoorBlockEntity door) {
                // If the target world id is absent from the snapshot, no destination is set on
                // this door.
                config.world(endpoint.targetWorld).ifPresent(target ->
                        door.setDirectDestination(target.dimensionId(), endpoint.targetPos(), endpoint.yaw, endpoint.pitch)
                );
            }
        }
    }

    private static void ensureDoor(
            ServerLevel level,
            BlockPos lowerPos,
            boolean direct,
            Direction configuredFacing,
            DoorHingeSide configuredHinge
    ) {
        Block block = direct ? ModBlocks.DIRECT_DOOR.get() : ModBlocks.RANDOM_DOOR.get();
        BlockState existing = level.m_8055_(lowerPos);
        Direction facing = configuredFacing;
        DoorHingeSide hinge = configuredHinge;
        // Keep the orientation of an already placed door of the right kind
        if (existing.m_60734_() == block
                && existing.m_61138_(DoorBlock.f_52730_)
                && existing.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER) {
            if (existing.m_61138_(DoorBlock.f_52726_)) {
                facing = existing.m_61143_(DoorBlock.f_52726_);
            }
            if (existing.m_61138_(DoorBlock.f_52728_)) {
                hinge = existing.m_61143_(DoorBlock.f_52728_);
            }
        }
        // Both halves are built from the block's default state with facing, hinge and half set,
        // and the two remaining boolean door properties forced to false.
        BlockState lower = block.m_49966_()
                .m_61124_(DoorBlock.f_52726_, facing)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER)
                .m_61124_(DoorBlock.f_52728_, hinge)
                .m_61124_(DoorBlock.f_52727_, false)
                .m_61124_(DoorBlock.f_52729_, false);
        BlockState upper = lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER);
        // A lower half of the right block is left untouched, so its other properties, including
        // those two booleans, stay as they are.
        if (existing.m_60734_() != block || !existing.m_61138_(DoorBlock.f_52730_)
                || existing.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) {
            level.m_7731_(lowerPos, lower, 3);
        }
        // The upper half is checked for block, half, facing and hinge separately, so a mismatched
        // upper half is replaced even when the lower half was kept.
        BlockState existingUpper = level.m_8055_(lowerPos.m_7494_());
        if (existingUpper.m_60734_() != block
                || !existingUpper.m_61138_(DoorBlock.f_52730_)
                || existingUpper.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.UPPER
                || !existingUpper.m_61138_(DoorBlock.f_52726_)
                || existingUpper.m_61143_(DoorBlock.f_52726_) != facing
                || !existingUpper.m_61138_(DoorBlock.f_52728_)
                || existingUpper.m_61143_(DoorBlock.f_52728_) != hinge) {
            level.m_7731_(lowerPos.m_7494_(), upper, 3);
        }
    }
}
