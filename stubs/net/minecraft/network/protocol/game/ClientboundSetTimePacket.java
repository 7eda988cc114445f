// Stand-in for the host: time sync packet (game time, day time, whether the daylight cycle runs). Written from the mod's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetTimePacket implements Packet<Object> {
  private final long gameTime;
  private final long dayTime;

  /** As vanilla: a stopped daylight cycle is sent as a negative day time. */
  public ClientboundSetTimePacket(long gameTime, long dayTime, boolean doDaylightCycle) {
    this.gameTime = gameTime;
    long t = dayTime;
    if (!doDaylightCycle) { t = -t; if (t == 0L) t = -1L; }
    this.dayTime = t;
  }
  public long m_133358_() { return gameTime; }
  public long m_133361_() { return dayTime; }
}
