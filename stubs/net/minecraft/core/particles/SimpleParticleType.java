// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.core.particles;

import net.minecraft.client.Minecraft;

public class SimpleParticleType implements ParticleOptions {
    public SimpleParticleType() { }
}
