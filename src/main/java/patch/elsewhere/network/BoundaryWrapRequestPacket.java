/*
 * Carries a wrap the client predicted: the sequence number the answer will echo, the dimension,
 * and three vectors flattened into nine doubles. create flattens the source, movement and velocity
 * vectors in that order. encode and decode handle the sequence, the dimension and the nine doubles
 * in the same order. handle rebuilds the three vectors and passes them to DreamBoundaryService on
 * the server thread.
 */
package patch.elsewhere.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

import patch.elsewhere.border.DreamBoundaryService;

/**
 * Client to server: a wrap the client predicted, with the pre-wrap position, movement and velocity.
 * The server validates everything and always answers with a BoundaryWrapAcknowledgePacket.
 */
public record BoundaryWrapRequestPacket(int sequence, ResourceLocation dimension,
                                        double sourceX, double sourceY, double sourceZ,
                                        double movementX, double movementY, double movementZ,
                                        double velocityX, double velocityY, double velocityZ) {

    public static BoundaryWrapRequestPacket create(int sequence, ResourceLocation dimension, Vec3 source,
                                                   Vec3 requestedMovement, Vec3 velocity) {
        // Components go x, y, z for the source, then the movement, then the velocity, which is the
        // grouping the record constructor expects.
        return new BoundaryWrapRequestPacket(sequence, dimension,
                source.f_82479_, source.f_82480_, source.f_82481_,
                requestedMovement.f_82479_, requestedMovement.f_82480_, requestedMovement.f_82481_,
                velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
    }

    public static void encode(BoundaryWrapRequestPacket packet, FriendlyByteBuf buffer) {
        // Write order is sequence, dimension, source, movement, velocity; decode depends on this
        // exact order.
        buffer.m_130130_(packet.sequence);
        buffer.m_130085_(packet.dimension);
        buffer.writeDouble(packet.sourceX);
        buffer.writeDouble(packet.sourceY);
        buffer.writeDouble(packet.sourceZ);
        buffer.writeDouble(packet.movementX);
        buffer.writeDouble(packet.movementY);
        buffer.writeDouble(packet.movementZ);
        buffer.writeDouble(packet.velocityX);
        buffer.writeDouble(packet.velocityY);
        buffer.writeDouble(packet.velocityZ);
    }

    public static BoundaryWrapRequestPacket decode(FriendlyByteBuf buffer) {
        // Arguments are evaluated left to right, matching the write order in encode.
        return new BoundaryWrapRequestPacket(buffer.m_130242_(), buffer.m_130281_(),
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    /** Only a sender (server side) is served; the service itself rejects bad values. */
    public static void handle(BoundaryWrapRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        // Without a sender, nothing is queued, yet the packet is still marked handled below.
        if (player != null) {
            // enqueueWork runs the service call on the server main thread, and the sequence is
            // passed through so the acknowledgement can echo it.
            ctx.enqueueWork(() -> DreamBoundaryService.INSTANCE.handleClientWrapRequest(player, packet.sequence,
                    packet.dimension,
                    new Vec3(packet.sourceX, packet.sourceY, packet.sourceZ),
                    new Vec3(packet.movementX, packet.movementY, packet.movementZ),
                    new Vec3(packet.velocityX, packet.velocityY, packet.velocityZ)));
        }
        ctx.setPacketHandled(true);
    }
}
