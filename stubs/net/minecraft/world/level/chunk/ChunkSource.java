// Stand-in for the host: chunk access of a level (every chunk inside the world is present) with chunk tickets.
// Written from the mod's callers.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

public class ChunkSource {
    /** Chunk coordinates beyond this are outside the world. */
    public static final int MAX_CHUNK = 1875000;
    private final Map<Long, Integer> tickets = new HashMap<>();

    public ChunkSource() { }
    /** hasChunk */
    public boolean m_5563_(int x, int z) { return Math.abs(x) <= MAX_CHUNK && Math.abs(z) <= MAX_CHUNK; }

    private static long key(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }
    /** Keeps the chunk loaded until the ticket is removed (tickets count per chunk). */
    public void addTicket(int x, int z) { tickets.merge(key(x, z), 1, Integer::sum); }
    public void removeTicket(int x, int z) { tickets.computeIfPresent(key(x, z), (k, n) -> n > 1 ? n - 1 : null); }
    /** The number of chunk tickets held in this level. */
    public int ticketCount() { return tickets.values().stream().mapToInt(Integer::intValue).sum(); }
}
