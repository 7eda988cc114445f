/*
 * Vanilla door behaviour with an `ElsewhereDoorBlockEntity` attached, where a flag fixed at
 * construction marks the door as direct or random. A click on either half goes to the block entity
 * on the lower half; ordinary door behaviour runs only when that entity does not handle the click.
 * Placing a door from a named item stores the item's name as the door's random slot.
 */
package patch.elsewhere.door;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** Vanilla door presentation with a directly configured or randomly routed Elsewhere block entity. */
public final class ElsewhereDoorBlock extends DoorBlock implements EntityBlock {
    /**
     * Read by `ElsewhereDoorBlockEntity.isDirectDoor` to choose between direct and random routing
     * in `DoorService`.
     */
    private final boolean direct;

    public ElsewhereDoorBlock(boolean direct, BlockBehaviour.Properties properties, BlockSetType blockSetType) {
        super(properties, blockSetType);
        this.direct = direct;
    }

    public boolean isDirect() {
        return direct;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ElsewhereDoorBlockEntity(pos, state);
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // The block entity used for routing lies on the lower half, so a click on the upper half
        // is redirected one block down.
        BlockPos lower = state.m_61143_(f_52730_) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        if (level.m_7702_(lower) instanceof ElsewhereDoorBlockEntity door && door.activate(player)) {
            return level.f_46443_ ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }
        // Reached when there is no Elsewhere entity below or its `activate` returns false, for
        // example for a player who is not a `ServerPlayer`.
        return super.m_6227_(state, level, pos, player, hand, hit);
    }

    @Override public void m_6402_(Level level, BlockPos pos, BlockState state,
                                      @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Only a named stack sets a slot; the entity's setter trims the name, so " red " becomes
        // "red".
        if (stack.m_41788_() && level.m_7702_(pos) instanceof ElsewhereDoorBlockEntity door) {
            door.setRandomSlot(stack.m_41786_().getString());
        }
    }
}
