// Stand-in for the host: the server side of a player's connection (in-process: packets go to a consumer the host sets). Written from the mod's callers.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

public class ServerGamePacketListenerImpl {
  public final ServerPlayer f_9743_;
  private final MinecraftServer server;
  private Consumer<Packet<?>> sink;
  private final List<Packet<?>> pending = new ArrayList<>();
  private double lastGoodX, lastGoodY, lastGoodZ;

  public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
    this.server = server;
    this.f_9743_ = player;
    player.f_8906_ = this;
    m_9953_();
  }

  public ServerGamePacketListenerImpl() { this.server = null; this.f_9743_ = null; }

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

  /** resetPosition: the player's current position becomes the last accepted one. */
  public void m_9953_() { if (f_9743_ == null) return; lastGoodX = f_9743_.m_20185_(); lastGoodY = f_9743_.m_20186_(); lastGoodZ = f_9743_.m_20189_(); }

  /** teleport: sets the position and rotation and tells the client. */
  public void m_9774_(double x, double y, double z, float yRot, float xRot) {
    f_9743_.m_7678_(x, y, z, yRot, xRot);
    m_9953_();
    m_9829_(new ClientboundPlayerPositionPacket(x, y, z, yRot, xRot));
  }
  public void teleport(double x, double y, double z, float yRot, float xRot) { m_9774_(x, y, z, yRot, xRot); }

  /**
   * Stand-in for handleMovePlayer: the client reports where its player went; the server moves its player
   * there through move (collision and the border hooks run), and corrects the client if it ended elsewhere.
   */
  public void handleMovePlayer(double x, double y, double z, float yRot, float xRot, boolean onGround) {
    ServerPlayer p = f_9743_;
    if (p.m_213877_() || p.m_5803_()) return;
    p.m_146922_(yRot);
    p.m_146926_(xRot);
    Vec3 wanted = new Vec3(x - p.m_20185_(), y - p.m_20186_(), z - p.m_20189_());
    p.move(MoverType.PLAYER, wanted);
    double dx = x - p.m_20185_(), dy = y - p.m_20186_(), dz = z - p.m_20189_();
    if (dx * dx + dy * dy + dz * dz > 0.0625) {
      m_9829_(new ClientboundPlayerPositionPacket(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_()));
    }
    if (onGround) p.m_6853_(true);
    m_9953_();
  }

  public MinecraftServer server() { return server; }
}
