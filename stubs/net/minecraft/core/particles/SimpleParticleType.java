// Stand-in for the host: a particle kind without options (particles are not drawn). Written from the mod's callers.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String name;

    public SimpleParticleType(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
