// Stand-in for the host: tells the client its player now lives in another level, at a position. Written from the mod's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.network.protocol.Packet;

public record ClientboundRespawnPacket(ResourceKey<Level> dimension, double x, double y, double z, float yRot, float xRot)
    implements Packet<Object> {
}
