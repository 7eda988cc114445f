// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.network;

import java.util.function.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.client.Minecraft;

public class PacketDistributor<T> {
    public PacketDistributor() { }
    public static final PacketDistributor<ServerPlayer> PLAYER = null;
    public PacketDistributor.PacketTarget with(Supplier<T> input) { return null; }
    public static class PacketTarget {
        public PacketTarget() { }
    }
}
