// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.client.Minecraft;

public class ChunkRenderDispatcher {
    public ChunkRenderDispatcher() { }
    public static class RenderChunk {
        public RenderChunk() { }
        public ChunkRenderDispatcher.CompiledChunk m_112835_() { return null; }
        public BlockPos m_112839_() { return null; }
        public boolean m_112841_() { return false; }
    }
    public static class CompiledChunk {
        public CompiledChunk() { }
        public static final ChunkRenderDispatcher.CompiledChunk f_112748_ = null;
    }
}
