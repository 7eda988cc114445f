// Stand-in for the host: the server level's chunk source; broadcasts packets to the players in the level, holds
// a ticket on each player's chunk while the player is in the level, forced-chunk tickets and (in the overworld) the
// spawn chunk's ticket, and unloads the level's chunks once no ticket holds them. Written from the mod's callers.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    /** The chunk (x, z) each player in the level holds a ticket on. */
    private final Map<UUID, int[]> playerTickets = new HashMap<>();
    /** Forced chunks (x << 32 | z), each holding one ticket until unforced. */
    private final Set<Long> forced = new HashSet<>();
    /** Tickets per chunk (x << 32 | z). */
    private final Map<Long, Integer> tickets = new HashMap<>();
    /** The loaded chunks: each one a ticket holds or a change touched since the level's chunks last unloaded. */
    private final Set<Long> loaded = new HashSet<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        // The overworld keeps its spawn chunk loaded.
        if (level.m_46472_() == Level.f_46428_) addTicket(0, 0);
    }

    private static long key(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }
    private void addTicket(int x, int z) {
        tickets.merge(key(x, z), 1, Integer::sum);
        loaded.add(key(x, z));
    }
    private void removeTicket(int x, int z) { tickets.computeIfPresent(key(x, z), (k, n) -> n > 1 ? n - 1 : null); }
    /** The chunk holding block x, z is loaded (a change reads it from disk). */
    void markLoaded(int blockX, int blockZ) { loaded.add(key(blockX >> 4, blockZ >> 4)); }
    /** getLoadedChunksCount */
    public int m_8482_() { return loaded.size(); }

    /** broadcast: to the players tracking e (every other player in the level). */
    public void m_8445_(Entity e, Packet<?> packet) {
        for (ServerPlayer player : level.players()) if (player != e) send(player, packet);
    }
    /** broadcastAndSend: as broadcast, and to e itself when it is a player. */
    public void m_8394_(Entity e, Packet<?> packet) {
        for (ServerPlayer player : level.players()) send(player, packet);
        if (e instanceof ServerPlayer self && !level.players().contains(self)) send(self, packet);
    }
    private static void send(ServerPlayer player, Packet<?> packet) {
        if (player.f_8906_ != null) player.f_8906_.send(packet);
    }

    /**
     * tick: each player in the level holds a ticket on the chunk it stands in; a player who left gives it up. Once no
     * ticket holds any chunk, the loaded chunks unload.
     */
    public void tick() {
        final Map<UUID, int[]> now = new HashMap<>();
        for (ServerPlayer player : level.players()) {
            now.put(player.m_20148_(), new int[] {(int) Math.floor(player.m_20185_()) >> 4, (int) Math.floor(player.m_20189_()) >> 4});
        }
        playerTickets.forEach((id, chunk) -> {
            if (!java.util.Arrays.equals(chunk, now.get(id))) removeTicket(chunk[0], chunk[1]);
        });
        now.forEach((id, chunk) -> {
            if (!java.util.Arrays.equals(chunk, playerTickets.get(id))) addTicket(chunk[0], chunk[1]);
        });
        playerTickets.clear();
        playerTickets.putAll(now);
        if (tickets.isEmpty() && !loaded.isEmpty()) {
            loaded.clear();
            level.unloadAll();
        }
    }
    /** updateChunkForced: a forced chunk holds a ticket until unforced; false when nothing changed. */
    public boolean updateChunkForced(int x, int z, boolean add) {
        if (add ? !forced.add(key(x, z)) : !forced.remove(key(x, z))) return false;
        if (add) addTicket(x, z); else removeTicket(x, z);
        return true;
    }
}
