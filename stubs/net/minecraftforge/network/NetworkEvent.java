// Stand-in for the host: Forge's network event and the per-packet handling context. Written from the mod's callers.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** Handlers already run on the game thread between ticks, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable r) {
            r.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }

        /** The player who sent a client-to-server packet; null on the client. */
        public ServerPlayer getSender() { return sender; }
    }
}
