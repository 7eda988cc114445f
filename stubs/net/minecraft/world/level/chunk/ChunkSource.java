// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.chunk;

import net.minecraft.client.Minecraft;

public class ChunkSource {
    public ChunkSource() { }
    public boolean m_5563_(int x, int z) { return false; }
}
