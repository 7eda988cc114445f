// Stand-in for the host: entity data update packet (entity id + packed synched values). Written from the mod's callers.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

public class ClientboundSetEntityDataPacket implements Packet<Object> {
  private final int id;
  private final List<SynchedEntityData.DataValue<?>> values;

  public ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> values) { this.id = id; this.values = List.copyOf(values); }
  public List<SynchedEntityData.DataValue<?>> m_252809_() { return values; }
}
