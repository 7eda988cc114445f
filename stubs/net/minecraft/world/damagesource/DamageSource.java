// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.damagesource;

import net.minecraft.client.Minecraft;

public class DamageSource {
    public DamageSource() { }
}
