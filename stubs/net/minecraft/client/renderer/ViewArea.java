// Stand-in for the host: the grid of render sections around the camera. Written from the mod's callers.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.chunk.ChunkRenderDispatcher;
import net.minecraft.core.BlockPos;

public class ViewArea {
  protected final int gridX;
  protected final int gridY;
  protected final int gridZ;
  protected final int minSectionY;
  public ChunkRenderDispatcher.RenderChunk[] f_110843_;

  public ViewArea(int viewDistance, int minSectionY, int sectionCount) {
    this.gridX = viewDistance * 2 + 1;
    this.gridZ = gridX;
    this.gridY = sectionCount;
    this.minSectionY = minSectionY;
    f_110843_ = new ChunkRenderDispatcher.RenderChunk[gridX * gridY * gridZ];
    // Sections here are created blank, with no dispatcher or level, and get their origins only
    // from repositionCamera; the game's ViewArea builds each one through its
    // ChunkRenderDispatcher.
    for (int i = 0; i < f_110843_.length; i++) f_110843_[i] = new ChunkRenderDispatcher.RenderChunk();
  }

  public void repositionCamera(double x, double z) {
    int centerX = (int) Math.floor(x) >> 4;
    int centerZ = (int) Math.floor(z) >> 4;
    for (int ix = 0; ix < gridX; ix++) {
      int sectionX = centerX - gridX / 2 + ix;
      for (int iz = 0; iz < gridZ; iz++) {
        int sectionZ = centerZ - gridZ / 2 + iz;
        for (int iy = 0; iy < gridY; iy++) {
          chunk(sectionX, iy, sectionZ).setOrigin(sectionX << 4, (minSectionY + iy) << 4, sectionZ << 4);
        }
      }
    }
  }

  public void m_110850_(double x, double z) { repositionCamera(x, z); }

  protected ChunkRenderDispatcher.RenderChunk getRenderChunkAt(BlockPos pos) {
    int iy = (pos.m_123342_() >> 4) - minSectionY;
    if (iy < 0 || iy >= gridY) return null;
    return chunk(pos.m_123341_() >> 4, iy, pos.m_123343_() >> 4);
  }

  private ChunkRenderDispatcher.RenderChunk chunk(int sectionX, int iy, int sectionZ) {
    return f_110843_[(Math.floorMod(sectionZ, gridZ) * gridY + iy) * gridX + Math.floorMod(sectionX, gridX)];
  }
}
