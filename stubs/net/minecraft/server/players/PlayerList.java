// Stand-in for the host: the server's player list (join, leave, respawn, player data files). Written from the mod's callers.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Keeps joined players in a plain list and stores each player's NBT under the world's playerdata
 * folder. Join, leave and respawn build ServerPlayer objects directly and hand them to a callback,
 * whereas the game's placeNewPlayer takes a network Connection.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** getPlayer(uuid) */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getPlayers() */
    public List<ServerPlayer> m_11314_() { return players; }

    /** Operator level: the single-player host is an operator (4). */
    public int permissionLevel(GameProfile profile) { return 4; }

    private Path dataFile(UUID id) { return server.worldFolder().resolve("playerdata").resolve(id + ".dat"); }

    /** saveAll() */
    public void m_11302_() { for (ServerPlayer p : List.copyOf(players)) save(p); }

    public void save(ServerPlayer player) {
        final CompoundTag tag = player.m_20240_(new CompoundTag());
        tag.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        try {
            Files.createDirectories(dataFile(player.m_20148_()).getParent());
            NbtIo.write(tag, dataFile(player.m_20148_()));
        } catch (IOException e) {
            System.err.println("[host] could not save player data of " + player.m_36316_().getName() + ": " + e);
        }
    }

    /** Reads the saved player data, or null for a new player. */
    public CompoundTag load(UUID id) {
        final Path file = dataFile(id);
        if (!Files.isRegularFile(file)) return null;
        try {
            return NbtIo.read(file);
        } catch (IOException e) {
            System.err.println("[host] could not read player data " + file + ": " + e);
            return null;
        }
    }

    /**
     * Creates the player from its saved data (or at the overworld spawn), adds it to its level, connects it (the
     * host's client), then fires the login event.
     */
    public ServerPlayer placeNewPlayer(GameProfile profile, Consumer<ServerPlayer> connect) {
        final CompoundTag saved = load(profile.getId());
        ServerLevel level = server.m_129783_();
        if (saved != null && saved.m_128441_("Dimension")) {
            final ServerLevel savedLevel = server.m_129880_(
                ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(saved.m_128461_("Dimension"))));
            if (savedLevel != null) level = savedLevel;
        }
        final ServerPlayer player = new ServerPlayer(server, level, profile);
        // Every profile gets permission level 4 here; no operator list is consulted as in the
        // game.
        player.setPermissionLevel(permissionLevel(profile));
        if (saved != null) {
            player.m_20258_(saved);
        } else {
            final BlockPos spawn = level.m_220360_();
            player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0F, 0F);
        }
        player.setLevel(level);
        players.add(player);
        level.m_7967_(player);
        connect.accept(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** remove(player): logout event, save, then the player leaves its level and the list. */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        if (player.m_9236_() instanceof ServerLevel level) level.removeEntity(player);
        players.remove(player);
    }

    /** respawn(player, keepEverything=false after death): a new player at the respawn point (or overworld spawn). */
    public ServerPlayer respawn(ServerPlayer old, boolean wasDeath, Consumer<ServerPlayer> connect) {
        ServerLevel level = server.m_129880_(old.m_8963_());
        // The saved respawn point is used without checking that a bed or anchor still stands
        // there, unlike the game.
        BlockPos pos = old.m_8961_();
        if (level == null || pos == null) {
            level = server.m_129783_();
            pos = level.m_220360_();
        }
        players.remove(old);
        if (old.m_9236_() instanceof ServerLevel oldLevel) oldLevel.removeEntity(old);
        final ServerPlayer player = new ServerPlayer(server, level, old.m_36316_());
        player.m_20234_(old.m_19879_());
        player.m_9015_(old, !wasDeath);
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0F, 0F);
        player.setLevel(level);
        players.add(player);
        level.m_7967_(player);
        connect.accept(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, wasDeath));
        return player;
    }
}
