// Stand-in for the host: immutable double 3D vector. Written from the mod's callers.
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) { f_82479_ = x; f_82480_ = y; f_82481_ = z; }
    public Vec3 m_82546_(Vec3 o) { return add(-o.f_82479_, -o.f_82480_, -o.f_82481_); }
    public Vec3 m_82549_(Vec3 o) { return add(o.f_82479_, o.f_82480_, o.f_82481_); }
    public Vec3 add(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); }
    public double m_82556_() { return f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_; }
    public double m_82557_(Vec3 o) { return m_82546_(o).m_82556_(); }
    /**
     * This compares each coordinate with ==, so NaN never equals NaN and 0.0 equals -0.0, unlike
     * Minecraft's Vec3, which compares them with Double.compare.
     */
    @Override public boolean equals(Object o) {
        return o instanceof Vec3 v && v.f_82479_ == f_82479_ && v.f_82480_ == f_82480_ && v.f_82481_ == f_82481_;
    }
    @Override public int hashCode() { return Double.hashCode(f_82479_) * 961 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_); }
    @Override public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
