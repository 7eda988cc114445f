/*
 * Carries the server's answer to a client wrap request: the request's sequence number, whether it
 * was accepted, and the dimension and position of the player afterwards. The two factories differ
 * only in the accepted flag. encode and decode handle the fields in the same order. handle passes
 * the packet to the client tracker on the main thread, and only on a client distribution.
 */
package patch.elsewhere.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import patch.elsewhere.client.ClientBoundaryWrapTracker;

/** Server to client: the outcome of a wrap request, with the player's dimension and position after it. */
public record BoundaryWrapAcknowledgePacket(int sequence, boolean accepted, ResourceLocation dimension,
                                            double x, double y, double z) {

    /**
     * The request's sequence is echoed back so the client can match this answer to the wrap it
     * predicted.
     */
    public static BoundaryWrapAcknowledgePacket accepted(int request, ResourceLocation dimension, Vec3 position) {
        return new BoundaryWrapAcknowledgePacket(request, true, dimension, position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public static BoundaryWrapAcknowledgePacket rejected(int request, ResourceLocation dimension, Vec3 position) {
        return new BoundaryWrapAcknowledgePacket(request, false, dimension, position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public static void encode(BoundaryWrapAcknowledgePacket packet, FriendlyByteBuf buffer) {
        // The sequence is written first and decode reads it first; any change in order here must
        // be made there too.
        buffer.m_130130_(packet.sequence);
        buffer.writeBoolean(packet.accepted);
        buffer.m_130085_(packet.dimension);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
    }

    public static BoundaryWrapAcknowledgePacket decode(FriendlyByteBuf buffer) {
        // Java evaluates the arguments left to right, so the reads follow the write order in
        // encode.
        return new BoundaryWrapAcknowledgePacket(buffer.m_130242_(), buffer.readBoolean(), buffer.m_130281_(),
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    public static void handle(BoundaryWrapAcknowledgePacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The nested supplier keeps ClientBoundaryWrapTracker from being loaded on a dedicated
        // server, and enqueueWork moves the call off the network thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientBoundaryWrapTracker.accept(packet)));
        ctx.setPacketHandled(true);
    }
}
