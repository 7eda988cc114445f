// Stand-in for the host: 16x16x16 section coordinates. Written from the mod's callers.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) { super(x, y, z); }
    public static int m_123171_(int block) { return block >> 4; }
    public static int m_123223_(int section) { return section << 4; }
    public static long m_123209_(int x, int y, int z) {
        return ((x & 0x3FFFFFL) << 42) | ((z & 0x3FFFFFL) << 20) | (y & 0xFFFFFL);
    }
    public static SectionPos of(BlockPos pos) {
        return new SectionPos(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4);
    }
    public long asLong() { return m_123209_(x, y, z); }
}
