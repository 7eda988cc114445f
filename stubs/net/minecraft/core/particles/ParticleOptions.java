// Stand-in for the host: particle options marker. Written from the mod's callers.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
