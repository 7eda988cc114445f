// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.core;

import net.minecraft.client.Minecraft;

public class Vec3i {
    public Vec3i() { }
    public Vec3i(int x, int y, int z) { }
    public int m_123341_() { return 0; }
    public int m_123342_() { return 0; }
    public int m_123343_() { return 0; }
    public String m_123344_() { return null; }
}
