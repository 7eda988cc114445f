// Stand-in for the host: the client's connection (queued server packets in, player messages out, in-process). Written from the mod's callers.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.StandInConnection;

public class ClientPacketListener {
  private final Minecraft minecraft;
  private final MinecraftServer server;
  private final GameProfile profile;
  private final UUID playerId;
  private final Queue<Object> inbound = new ConcurrentLinkedQueue<>();
  private final Map<UUID, PlayerInfo> playerInfos = new LinkedHashMap<>();
  private ClientLevel level;

  public ClientPacketListener(Minecraft minecraft, MinecraftServer server, GameProfile profile, UUID playerId) {
    this.minecraft = minecraft;
    this.server = server;
    this.profile = profile;
    this.playerId = playerId;
  }

  /** Hands a server packet to the current client connection, if any; it is handled on the next client tick. */
  public static void deliver(Object packet) {
    Minecraft minecraft = Minecraft.m_91087_();
    if (minecraft != null && minecraft.m_91403_() != null) minecraft.m_91403_().enqueue(packet);
  }

  public void enqueue(Object packet) { inbound.add(packet); }

  /**
   * Queued server packets are handled here on the client tick, then the tab list and sleep state
   * are copied straight from the in-process server, where Minecraft's client gets both from
   * network packets.
   */
  public void tick() {
    Object packet;
    while ((packet = inbound.poll()) != null) handle(packet);
    refreshPlayerInfo();
    syncSleeping();
  }

  public void handle(Object packet) {
    // Dispatches by type over these few packets and runs queued Runnable tasks; any other object
    // throws, whereas each of Minecraft's packets calls its own handler on the listener.
    if (packet instanceof ClientboundSetTimePacket p) handleSetTime(p);
    else if (packet instanceof ClientboundRespawnPacket p) handleRespawn(p);
    else if (packet instanceof ClientboundPlayerPositionPacket p) handleMovePlayer(p);
    else if (packet instanceof ClientboundSetEntityDataPacket p) {
      if (minecraft.f_91074_ != null) minecraft.f_91074_.m_20088_().m_135356_(p.m_252809_());
    } else if (packet instanceof Runnable r) r.run();
    else throw new IllegalArgumentException("client cannot handle packet " + packet);
  }

  public void handleSetTime(ClientboundSetTimePacket packet) {
    if (level == null) return;
    level.m_104637_(packet.m_133358_());
    long dayTime = packet.m_133361_();
    level.daylightCycle = dayTime >= 0L;
    level.m_104746_(Math.abs(dayTime));
  }

  public void handleRespawn(ClientboundRespawnPacket packet) {
    LocalPlayer player = minecraft.f_91074_;
    // A respawn into the same dimension only moves the existing player here, while Minecraft's
    // client builds a new player on every respawn and a new level only on a dimension change.
    if (level != null && player != null && sameLevel(level.m_46472_(), packet.dimension())) {
      handleMovePlayer(new ClientboundPlayerPositionPacket(packet.x(), packet.y(), packet.z(), packet.yRot(), packet.xRot()));
      return;
    }
    Level source = server == null ? null : server.m_129880_(packet.dimension());
    ClientLevel newLevel = new ClientLevel(this, packet.dimension(), source, minecraft.f_91066_.renderDistance);
    LocalPlayer newPlayer = new LocalPlayer(newLevel, this, profile);
    newPlayer.m_7678_(packet.x(), packet.y(), packet.z(), packet.yRot(), packet.xRot());
    newPlayer.resetLastSent();
    level = newLevel;
    newLevel.addEntity(newPlayer);
    minecraft.setLevel(newLevel, newPlayer);
  }

  public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
    LocalPlayer player = minecraft.f_91074_;
    if (player == null) return;
    player.m_7678_(packet.x(), packet.y(), packet.z(), packet.yRot(), packet.xRot());
    player.resetLastSent();
  }

  public ClientLevel m_105147_() { return level; }

  public PlayerInfo m_104949_(UUID id) { return playerInfos.get(id); }

  /** The server's player for this connection (single player runs the server in-process). */
  public ServerPlayer serverPlayer() {
    return server == null || server.m_6846_() == null ? null : server.m_6846_().m_11259_(playerId);
  }

  /** Serverbound position message: the server moves its player through move by the difference. */
  public void sendMovePlayer(ResourceKey<Level> dimension, double x, double y, double z, float yRot, float xRot) {
    flushServerbound();
    ServerPlayer player = serverPlayer();
    // No server-side movement checks or corrections happen here, and a position for another
    // dimension, or with no server player, is dropped with no reply.
    if (player == null || player.m_9236_() == null || !sameLevel(player.m_9236_().m_46472_(), dimension)) return;
    player.m_6478_(MoverType.PLAYER, new Vec3(x - player.m_20185_(), y - player.m_20186_(), z - player.m_20189_()));
    player.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), yRot, xRot);
  }

  /** Serverbound "stop sleeping" player command. */
  public void sendStopSleeping() {
    flushServerbound();
    ServerPlayer player = serverPlayer();
    if (player != null && player.m_5803_()) player.m_6145_(false, true);
  }

  /** Handles the mod messages this client queued before, so a message sent now is handled after them, in order. */
  private static void flushServerbound() { StandInConnection.drainToServer(); }

  private void refreshPlayerInfo() {
    if (server == null || server.m_6846_() == null) return;
    Set<UUID> online = new HashSet<>();
    for (ServerPlayer p : server.m_6846_().m_11314_()) {
      online.add(p.m_20148_());
      playerInfos.computeIfAbsent(p.m_20148_(), id -> new PlayerInfo(p.m_36316_(), id));
    }
    playerInfos.keySet().retainAll(online);
  }

  /** Stand-in for the entity data sync: the local player sleeps exactly while its server player does. */
  private void syncSleeping() {
    LocalPlayer player = minecraft.f_91074_;
    ServerPlayer serverPlayer = serverPlayer();
    if (player == null || serverPlayer == null) return;
    boolean sleeping = serverPlayer.m_5803_();
    if (sleeping && !player.m_5803_()) {
      player.m_5802_(serverPlayer.m_21257_().orElseGet(() -> BlockPos.m_274446_(serverPlayer.m_20182_())));
    } else if (!sleeping && player.m_5803_()) {
      player.m_5796_();
    }
  }

  private static boolean sameLevel(ResourceKey<Level> a, ResourceKey<Level> b) {
    return a == b || (a != null && b != null && a.m_135782_().equals(b.m_135782_()));
  }
}
