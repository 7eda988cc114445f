// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.network.protocol.Packet;

public class ServerChunkCache extends ChunkSource {
    public ServerChunkCache() { }
    public void m_8445_(Entity e, Packet<?> packet) { }
    public void m_8394_(Entity e, Packet<?> packet) { }
    public int ticketCount() { return 0; } // needed by projworld: chunk tickets still keeping this level loaded (forced chunks included)
}
