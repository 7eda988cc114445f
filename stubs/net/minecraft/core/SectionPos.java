// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.core;

import net.minecraft.client.Minecraft;

public class SectionPos extends Vec3i {
    public SectionPos() { }
    public SectionPos(int x, int y, int z) { }
    public static int m_123171_(int block) { return 0; }
    public static int m_123223_(int section) { return 0; }
    public static long m_123209_(int x, int y, int z) { return 0; }
}
