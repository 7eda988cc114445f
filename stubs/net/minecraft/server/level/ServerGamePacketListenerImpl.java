// Stand-in for the host: the server side of a player's connection (in-process: packets go to a consumer the host sets). Written from the mod's callers.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.server.MinecraftServer;

public class ServerGamePacketListenerImpl {
  public final ServerPlayer f_9743_;
  private final MinecraftServer server;
  private Consumer<Packet<?>> sink;
  private final List<Packet<?>> pending = new ArrayList<>();

  public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
    this.server = server;
    this.f_9743_ = player;
    player.f_8906_ = this;
  }

  /** Stand-in: where packets for the client go (the host's client queue); packets sent before are handed over then. */
  public void setPacketSink(Consumer<Packet<?>> sink) {
    this.sink = sink;
    if (sink != null) { List<Packet<?>> queued = new ArrayList<>(pending); pending.clear(); queued.forEach(sink); }
  }

  /** send */
  public void m_9829_(Packet<?> packet) {
    if (sink != null) sink.accept(packet); else pending.add(packet);
  }
  public void send(Packet<?> packet) { m_9829_(packet); }

  /** resetPosition: the stand-in checks no move against a last accepted position, so there is none to reset. */
  public void m_9953_() { }

  /** teleport: sets the position and rotation and tells the client. */
  public void m_9774_(double x, double y, double z, float yRot, float xRot) {
    f_9743_.m_7678_(x, y, z, yRot, xRot);
    m_9829_(new ClientboundPlayerPositionPacket(x, y, z, yRot, xRot));
  }
}
