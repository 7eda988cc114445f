// Stand-in for the host: an item that places its block (then calls the block's setPlacedBy). Written from the mod's callers.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties p) {
        super(p);
        this.block = block;
        BY_BLOCK.putIfAbsent(block, this);
    }

    public Block getBlock() { return block; }

    /** Places the block at pos when the spot is free (air) and the block can stand there. */
    @Override
    public InteractionResult useOn(Level level, BlockPos pos, Player player, ItemStack stack) {
        if (!level.m_46749_(pos) || !level.m_8055_(pos).isAir()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(level, pos, player);
        if (state == null || !state.m_60710_(level, pos)) return InteractionResult.FAIL;
        level.m_7731_(pos, state, 11);
        block.m_6402_(level, pos, state, player, stack);
        return level.f_46443_ ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }
}
