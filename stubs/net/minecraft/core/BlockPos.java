// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;
import net.minecraft.client.Minecraft;

public class BlockPos extends Vec3i {
    public BlockPos() { }
    public static final BlockPos f_121853_ = null;
    public BlockPos(int x, int y, int z) { }
    public static BlockPos m_122022_(long packed) { return null; }
    public static BlockPos m_274446_(Vec3 pos) { return null; }
    public static BlockPos m_274561_(double x, double y, double z) { return null; }
    public long m_121878_() { return 0; }
    public BlockPos m_121945_(Direction d) { return null; }
    public BlockPos m_7494_() { return null; }
    public BlockPos m_7495_() { return null; }
    public BlockPos m_7918_(int dx, int dy, int dz) { return null; }
    public BlockPos m_7949_() { return null; }
    public static class MutableBlockPos extends BlockPos {
        public BlockPos.MutableBlockPos m_122178_(int x, int y, int z) { return null; }
        public MutableBlockPos() { }
    }
}
