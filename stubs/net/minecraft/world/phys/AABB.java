// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.phys;

import net.minecraft.client.Minecraft;

public class AABB {
    public AABB() { }
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) { }
    public AABB m_82363_(double x, double y, double z) { return null; }
    public AABB m_82386_(double x, double y, double z) { return null; }
    public AABB m_82377_(double x, double y, double z) { return null; }
    public final double f_82289_ = 0;
    public double f_82288_, f_82290_, f_82291_, f_82292_, f_82293_; // needed by entity: minX, minZ, maxX, maxY, maxZ (minY is f_82289_)
}
