// Stand-in for the host: the chunk section compiler (bookkeeping only, no meshes). Written from the mod's callers.
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.BlockPos;

public class ChunkRenderDispatcher {
  public static class RenderChunk {
    private BlockPos origin = new BlockPos(0, 0, 0);
    private CompiledChunk compiled = CompiledChunk.f_112748_;
    private boolean dirty = true;

    public RenderChunk() { }

    public ChunkRenderDispatcher.CompiledChunk m_112835_() { return compiled; }

    public BlockPos m_112839_() { return origin; }

    public boolean m_112841_() { return dirty; }

    public void setOrigin(int x, int y, int z) {
      if (origin.m_123341_() == x && origin.m_123342_() == y && origin.m_123343_() == z) return;
      origin = new BlockPos(x, y, z);
      compiled = CompiledChunk.f_112748_;
      dirty = true;
    }

    /**
     * Compiles at once and holds no mesh data, unlike the game, which builds section meshes in
     * tasks on worker threads.
     */
    public void compile() {
      compiled = new CompiledChunk();
      dirty = false;
    }
  }

  public static class CompiledChunk {
    public static final ChunkRenderDispatcher.CompiledChunk f_112748_ = new CompiledChunk();

    public CompiledChunk() { }
  }
}
