// Stand-in for the host: the server level's chunk source; broadcasts packets to the players in the level.
// Written from the mod's callers.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;

    public ServerChunkCache() { this(null); }
    public ServerChunkCache(ServerLevel level) { this.level = level; }

    /** broadcast: to the players tracking e (every other player in the level). */
    public void m_8445_(Entity e, Packet<?> packet) {
        if (level == null) return;
        for (ServerPlayer player : level.players()) if (player != e) send(player, packet);
    }
    /** broadcastAndSend: as broadcast, and to e itself when it is a player. */
    public void m_8394_(Entity e, Packet<?> packet) {
        if (level == null) return;
        for (ServerPlayer player : level.players()) send(player, packet);
        if (e instanceof ServerPlayer self && !level.players().contains(self)) send(self, packet);
    }
    private static void send(ServerPlayer player, Packet<?> packet) {
        if (player.f_8906_ != null) player.f_8906_.send(packet);
    }
}
