/*
 * Owns the mod's single network channel and the send helpers for its four messages. Visuals and
 * wrap acknowledgements go from the server to one player; wrap and dream requests go from client
 * to server. register must run before any send. Because message ids come from call order, both
 * sides get matching ids only by running the same register sequence.
 */
package patch.elsewhere.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import patch.elsewhere.Elsewhere;
import patch.elsewhere.time.DreamTimeService;
import patch.elsewhere.world.WorldDefinition;

public final class ElsewhereNetwork {
    /**
     * Used both as the advertised version and as the accept check in each direction, so a remote
     * side with any other string is refused.
     */
    private static final String PROTOCOL = "10";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            Elsewhere.id("main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals
    );
    private static int nextMessageId = 0;
    private static boolean registered = false;

    private ElsewhereNetwork() {
    }

    public static synchronized void register() {
        // This guard, together with synchronized, stops a second call from registering the classes
        // again under new ids.
        if (registered) return;
        CHANNEL.registerMessage(nextMessageId++, WorldVisualPacket.class, WorldVisualPacket::encode,
                WorldVisualPacket::decode, WorldVisualPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, BoundaryWrapRequestPacket.class,
                BoundaryWrapRequestPacket::encode, BoundaryWrapRequestPacket::decode,
                BoundaryWrapRequestPacket::handle);
        CHANNEL.registerMessage(nextMessageId++, BoundaryWrapAcknowledgePacket.class,
                BoundaryWrapAcknowledgePacket::encode, BoundaryWrapAcknowledgePacket::decode,
                BoundaryWrapAcknowledgePacket::handle);
        CHANNEL.registerMessage(nextMessageId++, DreamRequestPacket.class,
                DreamRequestPacket::encode, DreamRequestPacket::decode,
                DreamRequestPacket::handle);
        registered = true;
    }

    public static void sendVisuals(ServerPlayer player, WorldDefinition world) {
        // Prefers the DreamTimeService time for this world. With no service, native-time worlds
        // use the reading from the player's current level, and other worlds use their fixed time.
        long time = DreamTimeService.find(player.f_8924_)
                .map(service -> service.time(world))
                .orElseGet(() -> world.usesNativeTime() ? player.m_284548_().m_46468_() : world.fixedTimeValue());
        sendVisuals(player, world, time);
    }

    public static void sendVisuals(ServerPlayer player, WorldDefinition world, long time) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), WorldVisualPacket.forWorld(world, time));
    }

    public static void clearVisuals(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), WorldVisualPacket.clear());
    }

    public static void requestBoundaryWrap(BoundaryWrapRequestPacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void requestDreamFromBed() {
        CHANNEL.sendToServer(new DreamRequestPacket());
    }

    public static void acknowledgeBoundaryWrap(ServerPlayer player, int request, boolean accepted) {
        // Both outcomes carry the same request id and the same values read from the player; only
        // the chosen factory differs.
        BoundaryWrapAcknowledgePacket packet = accepted
                ? BoundaryWrapAcknowledgePacket.accepted(
                        request, player.m_9236_().m_46472_().m_135782_(), player.m_20182_())
                : BoundaryWrapAcknowledgePacket.rejected(
                        request, player.m_9236_().m_46472_().m_135782_(), player.m_20182_());
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

}
