// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;

public class BlockEntity {
    public BlockEntity() { }
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { }
    protected Level f_58857_;
    public BlockPos m_58899_() { return null; }
    public BlockState m_58900_() { return null; }
    public void m_6596_() { }
    protected void m_183515_(CompoundTag tag) { }
    public void m_142466_(CompoundTag tag) { }
}
