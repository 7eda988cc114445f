// Stand-in for the host: a two-block-high door (facing, half, hinge, open, powered); placing the lower half
// adds the upper half, using it toggles both halves, breaking one half removes the other. Written from the mod's callers.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = DirectionProperty.HORIZONTAL_FACING;
    public static final BooleanProperty f_52727_ = BooleanProperty.create("open");
    public static final EnumProperty<DoorHingeSide> f_52728_ = EnumProperty.create("hinge", DoorHingeSide.class);
    public static final BooleanProperty f_52729_ = BooleanProperty.create("powered");
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = EnumProperty.create("half", DoubleBlockHalf.class);
    private final BlockSetType type;

    public DoorBlock(BlockBehaviour.Properties p, BlockSetType type) {
        super(p);
        this.type = type == null ? BlockSetType.OAK : type;
        registerDefaultState(stateDefinitionAny().m_61124_(f_52726_, Direction.NORTH).m_61124_(f_52727_, false)
                .m_61124_(f_52728_, DoorHingeSide.LEFT).m_61124_(f_52729_, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    @Override protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.addAll(List.of(f_52730_, f_52726_, f_52727_, f_52728_, f_52729_));
    }

    /** canSurvive: the lower half needs a sturdy block below, the upper half its lower half. */
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        BlockState under = level.m_8055_(below);
        return state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? under.m_60783_(level, below, Direction.UP) : under.m_60734_() == this;
    }

    @Override
    public BlockState getStateForPlacement(Level level, BlockPos pos, Player placer) {
        // Requires air above, not merely a replaceable block, and keeps default hinge, open and
        // powered values, which the game derives from neighbours and redstone.
        if (pos.m_123342_() >= level.m_151558_() - 1 || !level.m_8055_(pos.m_7494_()).isAir()) return null;
        return m_49966_().m_61124_(f_52726_, horizontalFacing(placer));
    }

    /** use: opens or closes both halves. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!type.canOpenByHand()) return InteractionResult.PASS;
        boolean open = !state.m_61143_(f_52727_);
        // Sets both halves itself, with no sound or game event; the game sets only this half and
        // lets shape updates copy it to the other.
        level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        BlockPos other = otherHalf(pos, state);
        BlockState otherState = level.m_8055_(other);
        if (otherState.m_60734_() == this && otherState.m_61138_(f_52727_)) {
            level.m_7731_(other, otherState.m_61124_(f_52727_, open), 10);
        }
        return level.f_46443_ ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    /** setPlacedBy: adds the upper half. */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        level.m_7731_(pos.m_7494_(), state.m_61124_(f_52730_, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    public void destroyed(Level level, BlockPos pos, BlockState state) {
        BlockPos other = otherHalf(pos, state);
        BlockState otherState = level.m_8055_(other);
        if (otherState.m_60734_() == this && otherState.m_61143_(f_52730_) != state.m_61143_(f_52730_)) {
            level.removeBlock(other);
        }
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // No collision when open and a full cube when closed, unlike the game's thin panel that
        // collides either way.
        return state.m_61138_(f_52727_) && state.m_61143_(f_52727_) ? VoxelShape.EMPTY : VoxelShape.BLOCK;
    }
    @Override
    public boolean isFaceSturdy(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return false; }

    private static BlockPos otherHalf(BlockPos pos, BlockState state) {
        return state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
    }
}
