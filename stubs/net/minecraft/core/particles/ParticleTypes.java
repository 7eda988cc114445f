// Stand-in for the host: the particles the mod spawns (named by their field ids). Written from the mod's callers.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123760_ = new SimpleParticleType("f_123760_");
    public static final SimpleParticleType f_123789_ = new SimpleParticleType("f_123789_");
}
