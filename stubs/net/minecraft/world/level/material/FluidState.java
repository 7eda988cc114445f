// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.material;

import net.minecraft.client.Minecraft;

public class FluidState {
    public FluidState() { }
    public boolean m_76178_() { return false; }
}
