// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.phys;

import net.minecraft.client.Minecraft;

public class Vec3 {
    public Vec3() { }
    public static final Vec3 f_82478_ = null;
    public final double f_82479_ = 0;
    public final double f_82480_ = 0;
    public final double f_82481_ = 0;
    public Vec3(double x, double y, double z) { }
    public Vec3 m_82546_(Vec3 o) { return null; }
    public Vec3 m_82549_(Vec3 o) { return null; }
    public double m_82556_() { return 0; }
    public double m_82557_(Vec3 o) { return 0; }
}
