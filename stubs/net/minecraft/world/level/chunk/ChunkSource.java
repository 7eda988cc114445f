// Stand-in for the host: chunk access of a level (every chunk inside the world is present).
// Written from the mod's callers.
package net.minecraft.world.level.chunk;

public class ChunkSource {
    /** Chunk coordinates beyond this are outside the world. */
    public static final int MAX_CHUNK = 1875000;

    public ChunkSource() { }
    /** hasChunk */
    public boolean m_5563_(int x, int z) { return Math.abs(x) <= MAX_CHUNK && Math.abs(z) <= MAX_CHUNK; }
}
