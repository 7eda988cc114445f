// Stand-in for the host: the client chunk cache (a loaded square around the view centre). Written from the mod's callers.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;

public class ClientChunkCache extends ChunkSource {
  private int viewRadius;
  private int centerX;
  private int centerZ;

  public ClientChunkCache(int viewDistance) { this.viewRadius = Math.max(2, viewDistance) + 3; }

  public void updateViewCenter(int x, int z) {
    centerX = x;
    centerZ = z;
  }

  public void m_104459_(int x, int z) { updateViewCenter(x, z); }

  public int centerX() { return centerX; }

  public int centerZ() { return centerZ; }

  public boolean m_5563_(int x, int z) {
    return Math.abs(x - centerX) <= viewRadius && Math.abs(z - centerZ) <= viewRadius;
  }
}
