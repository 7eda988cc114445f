// Stand-in for the host: the client's own player (moves through Entity.move, reports its position to the server). Written from the mod's callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
  public final ClientPacketListener connection;
  private double f_108595_;
  private double f_108596_;
  private double f_108597_;
  private float yRotLast;
  private float xRotLast;

  public LocalPlayer(ClientLevel level, ClientPacketListener connection, GameProfile profile) {
    super(level, new BlockPos(0, 0, 0), 0.0F, profile);
    this.connection = connection;
  }

  /** A message the client shows itself (chat or action bar). */
  public void m_5661_(Component message, boolean actionBar) {
    Minecraft.m_91087_().chatListener.accept(message.getString(), actionBar);
  }

  public void m_8119_() {
    super.m_8119_();
    sendPosition();
  }

  /** Sends the position when it changed since the last one sent. */
  public void sendPosition() {
    double dx = m_20185_() - f_108595_;
    double dy = m_20186_() - f_108596_;
    double dz = m_20189_() - f_108597_;
    boolean moved = dx * dx + dy * dy + dz * dz > 4.0E-8D;
    boolean turned = m_146908_() != yRotLast || m_146909_() != xRotLast;
    if (!moved && !turned) return;
    if (connection != null) {
      connection.sendMovePlayer(m_9236_().m_46472_(), m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
    }
    resetLastSent();
  }

  public void resetLastSent() {
    f_108595_ = m_20185_();
    f_108596_ = m_20186_();
    f_108597_ = m_20189_();
    yRotLast = m_146908_();
    xRotLast = m_146909_();
  }
}
