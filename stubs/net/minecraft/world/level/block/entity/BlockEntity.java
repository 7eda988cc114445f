// Stand-in for the host: data attached to one block position, saved with the level. Written from the mod's callers.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected Level f_58857_;
    private final BlockEntityType<?> type;
    private final BlockPos worldPosition;
    private BlockState blockState;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    public void setLevel(Level level) { f_58857_ = level; }
    public BlockPos m_58899_() { return worldPosition; }
    public BlockState m_58900_() { return blockState; }
    public void setBlockState(BlockState state) { blockState = state; }
    public void setRemoved() { removed = true; }
    /** setChanged: marks the level data holding this block entity as needing a save. */
    public void m_6596_() {
        if (f_58857_ != null) f_58857_.blockEntityChanged(worldPosition);
    }
    /** saveAdditional */
    protected void m_183515_(CompoundTag tag) { }
    /** load */
    public void m_142466_(CompoundTag tag) { }
    /** The saved form: the subclass data plus the position. */
    public CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        tag.m_128405_("x", worldPosition.m_123341_());
        tag.m_128405_("y", worldPosition.m_123342_());
        tag.m_128405_("z", worldPosition.m_123343_());
        return tag;
    }
}
