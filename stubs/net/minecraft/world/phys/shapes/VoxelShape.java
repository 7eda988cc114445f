// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.phys.shapes;

import net.minecraft.client.Minecraft;

public class VoxelShape {
    public VoxelShape() { }
    public boolean m_83281_() { return false; }
}
