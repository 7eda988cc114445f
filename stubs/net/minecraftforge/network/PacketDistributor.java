// Stand-in for the host: Forge's packet targets (a single player). Written from the mod's callers.
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/**
 * Offers only the PLAYER target; its PacketTarget holds the supplied player.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(PacketTarget::new);
    private final Function<T, PacketTarget> targetFor;

    private PacketDistributor(Function<T, PacketTarget> targetFor) { this.targetFor = targetFor; }

    public PacketDistributor.PacketTarget with(Supplier<T> input) { return targetFor.apply(input.get()); }

    public static class PacketTarget {
        private final ServerPlayer player;

        PacketTarget(ServerPlayer player) { this.player = player; }

        public ServerPlayer player() { return player; }
    }
}
