// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.core.particles;

import net.minecraft.client.Minecraft;

public class ParticleTypes {
    public ParticleTypes() { }
    public static final SimpleParticleType f_123760_ = null;
    public static final SimpleParticleType f_123789_ = null;
}
