// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.BlockGetter;

public class BlockState {
    public BlockState() { }
    public Block m_60734_() { return null; }
    public <T extends Comparable<T>> T m_61143_(Property<T> p) { return null; }
    public boolean m_61138_(Property<?> p) { return false; }
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V v) { return null; }
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return false; }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return null; }
}
