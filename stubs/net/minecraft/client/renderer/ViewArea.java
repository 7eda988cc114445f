// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.chunk.ChunkRenderDispatcher;

public class ViewArea {
    public ViewArea() { }
    public ChunkRenderDispatcher.RenderChunk[] f_110843_;
    public void m_110850_(double x, double z) { }
}
