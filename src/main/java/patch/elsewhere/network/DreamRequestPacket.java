package patch.elsewhere.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import patch.elsewhere.dream.DreamManager;

/** Client to server, no payload: the in-bed "Dream" button was pressed. */
public final class DreamRequestPacket {

    public DreamRequestPacket() {
    }

    public static void encode(DreamRequestPacket packet, FriendlyByteBuf buffer) {
    }

    public static DreamRequestPacket decode(FriendlyByteBuf buffer) {
        return new DreamRequestPacket();
    }

    /** beginFromBedButton does its own checks and messages (not sleeping, bed missing). */
    public static void handle(DreamRequestPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            ctx.enqueueWork(() -> DreamManager.get(player.f_8924_).beginFromBedButton(player));
        }
        ctx.setPacketHandled(true);
    }
}
