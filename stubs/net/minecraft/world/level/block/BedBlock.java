// Stand-in for the host: a two-block bed (facing, part, occupied); using it puts the player to sleep through the
// player's startSleepInBed. Written from the mod's callers.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BedBlock extends Block {
    public static final DirectionProperty f_54117_ = DirectionProperty.HORIZONTAL_FACING;
    public static final EnumProperty<BedPart> PART = EnumProperty.create("part", BedPart.class);
    public static final BooleanProperty OCCUPIED = BooleanProperty.create("occupied");

    public BedBlock(BlockBehaviour.Properties p) {
        super(p);
        registerDefaultState(stateDefinitionAny().m_61124_(f_54117_, Direction.NORTH).m_61124_(PART, BedPart.FOOT).m_61124_(OCCUPIED, false));
    }

    @Override protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.addAll(List.of(f_54117_, PART, OCCUPIED));
    }

    /** The head of the bed whose part is at pos. */
    public static BlockPos headPos(BlockPos pos, BlockState state) {
        return state.m_61143_(PART) == BedPart.HEAD ? pos : pos.m_121945_(state.m_61143_(f_54117_));
    }

    @Override
    public BlockState getStateForPlacement(Level level, BlockPos pos, Player placer) {
        Direction facing = horizontalFacing(placer);
        // Here the spot ahead must be air; Minecraft also accepts replaceable blocks and checks
        // the world border.
        return level.m_8055_(pos.m_121945_(facing)).isAir() ? m_49966_().m_61124_(f_54117_, facing) : null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Places the head even on a client level; Minecraft does this only server-side, then
        // updates neighbours.
        level.m_7731_(pos.m_121945_(state.m_61143_(f_54117_)), state.m_61124_(PART, BedPart.HEAD), 3);
    }

    /** use: the player tries to sleep in the bed (the player's startSleepInBed decides and reports). */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.CONSUME;
        // This stub skips Minecraft's exploding in other dimensions and its occupied check, and
        // hands every use to startSleepInBed.
        BlockPos head = headPos(pos, state);
        Player.BedSleepingProblem problem = player.startSleepInBed(head);
        if (problem != null && problem.getMessage() != null) player.m_5661_(problem.getMessage(), true);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void destroyed(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.m_61143_(f_54117_);
        BlockPos other = state.m_61143_(PART) == BedPart.HEAD ? pos.m_121945_(facing.getOpposite()) : pos.m_121945_(facing);
        BlockState otherState = level.m_8055_(other);
        if (otherState.m_60734_() == this && otherState.m_61143_(PART) != state.m_61143_(PART)) level.removeBlock(other);
    }

    @Override
    public boolean isFaceSturdy(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return false; }

    /** findStandUpPosition: a free spot beside the bed (feet and head space empty, sturdy floor). */
    public static Optional<Vec3> m_260958_(EntityType<?> type, Level level, BlockPos pos, Direction facing, float yaw) {
        // The type and yaw are ignored, and six spots at two heights are tried; Minecraft fits the
        // entity's size and orders spots by yaw.
        BlockPos foot = pos.m_121945_(facing.getOpposite());
        Direction left = facing.getCounterClockWise(), right = facing.getClockWise();
        List<BlockPos> candidates = List.of(pos.m_121945_(left), pos.m_121945_(right), foot.m_121945_(left), foot.m_121945_(right),
                pos.m_121945_(facing), foot.m_121945_(facing.getOpposite()));
        for (int dy = 0; dy <= 1; dy++) {
            for (BlockPos c : candidates) {
                BlockPos feet = c.m_7918_(0, dy, 0);
                if (level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                        && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()
                        && level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)) {
                    return Optional.of(new Vec3(feet.m_123341_() + 0.5D, feet.m_123342_(), feet.m_123343_() + 0.5D));
                }
            }
        }
        return Optional.empty();
    }
}
