// Stand-in for the host: server-set position of the client's own player (teleport / correction). Written from the mod's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot)
    implements Packet<Object> {
}
