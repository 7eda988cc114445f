// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.network;

import java.util.function.*;
import java.util.concurrent.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.client.Minecraft;

public class NetworkEvent {
    public NetworkEvent() { }
    public static class Context {
        public Context() { }
        public CompletableFuture<Void> enqueueWork(Runnable r) { return null; }
        public void setPacketHandled(boolean packetHandled) { }
        public ServerPlayer getSender() { return null; }
    }
}
