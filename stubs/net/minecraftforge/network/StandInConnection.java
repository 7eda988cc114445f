// Stand-in for the host: the in-process connection between the server and the one client (two byte queues). Written from the mod's callers.
package net.minecraftforge.network;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Messages are queued as bytes. The host drains the server queue at the start of each server tick
 * and the client queue during the client tick; draining decodes each message and runs its handler.
 */
public final class StandInConnection {
    private record Packet(SimpleChannel channel, byte[] bytes) { }

    private static final Deque<Packet> TO_SERVER = new ArrayDeque<>();
    private static final Deque<Packet> TO_CLIENT = new ArrayDeque<>();
    private static Supplier<ServerPlayer> serverPlayer = () -> null;
    private static UUID clientId;
    /** Until the host calls connect or disconnect, every message is delivered. */
    private static boolean offline;

    private StandInConnection() { }

    /** Host, at join: the server-side player of the client (looked up on each use, so a respawned player is found). */
    public static synchronized void connect(UUID playerId, Supplier<ServerPlayer> player) {
        clientId = playerId;
        serverPlayer = player;
        offline = false;
    }

    /** Host, at logout: drops queued packets. */
    public static synchronized void disconnect() {
        clientId = null;
        offline = true;
        serverPlayer = () -> null;
        TO_SERVER.clear();
        TO_CLIENT.clear();
    }

    public static synchronized void queueToServer(SimpleChannel channel, byte[] bytes) {
        if (!offline) TO_SERVER.add(new Packet(channel, bytes));
    }

    /** Queued only when the target is the connected client's player. */
    public static synchronized void queueToClient(SimpleChannel channel, ServerPlayer target, byte[] bytes) {
        if (offline || target == null || clientId != null && !clientId.equals(target.m_20148_())) return;
        TO_CLIENT.add(new Packet(channel, bytes));
    }

    /** Handles every client-to-server message queued so far; returns how many. */
    public static int drainToServer() { return drain(TO_SERVER, NetworkDirection.PLAY_TO_SERVER, null); }

    /** Handles every server-to-client message queued so far; returns how many. */
    public static int drainToClient() { return drain(TO_CLIENT, NetworkDirection.PLAY_TO_CLIENT, null); }

    private static int drain(Deque<Packet> queue, NetworkDirection direction, ServerPlayer givenSender) {
        int handled = 0;
        while (true) {
            final Packet packet;
            final ServerPlayer sender;
            synchronized (StandInConnection.class) {
                packet = queue.poll();
                sender = direction != NetworkDirection.PLAY_TO_SERVER ? null
                    : givenSender != null ? givenSender : serverPlayer.get();
            }
            if (packet == null) return handled;
            packet.channel().receive(packet.bytes(), new NetworkEvent.Context(direction, sender));
            handled++;
        }
    }
}
