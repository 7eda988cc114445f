// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.network.protocol.game;

import java.util.*;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetEntityDataPacket implements Packet<Object> {
    public ClientboundSetEntityDataPacket() { }
    public ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> values) { }
}
