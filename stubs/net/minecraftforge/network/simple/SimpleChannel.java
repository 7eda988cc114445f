// Stand-in for the host: Forge's SimpleChannel; messages are encoded to bytes, queued and decoded on the other side. Written from the mod's callers.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.StandInConnection;

public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { }

    private final ResourceLocation name;
    /**
     * The version supplier and both predicates are only stored in this stub, and no method of this
     * class reads them; Forge compares the two sides' protocol versions when a player joins and
     * refuses the connection when either side does not accept the other's.
     */
    private final Supplier<String> protocolVersion;
    private final Predicate<String> clientAccepted;
    private final Predicate<String> serverAccepted;
    private final Map<Integer, Message<?>> byIndex = new TreeMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> protocolVersion, Predicate<String> clientAccepted,
                         Predicate<String> serverAccepted) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public synchronized <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                                 Function<FriendlyByteBuf, M> decoder,
                                                 BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index " + index + " out of range");
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Message index " + index + " already used on " + name);
        final Message<M> message = new Message<>(index, messageType, encoder, decoder, messageConsumer);
        byIndex.put(index, message);
        byType.put(messageType, message);
    }

    public <M> void sendToServer(M message) { StandInConnection.queueToServer(this, encode(message)); }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        StandInConnection.queueToClient(this, target.player(), encode(message));
    }

    /** The message's index byte followed by its encoder's bytes. */
    @SuppressWarnings("unchecked")
    public synchronized <M> byte[] encode(M message) {
        final Message<M> spec = (Message<M>) byType.get(message.getClass());
        if (spec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        final FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.writeByte(spec.index());
        spec.encoder().accept(message, buffer);
        return buffer.toByteArray();
    }

    /** Decodes the bytes and runs the message's handler with {@code context}. */
    @SuppressWarnings("unchecked")
    public void receive(byte[] bytes, NetworkEvent.Context context) {
        final FriendlyByteBuf buffer = new FriendlyByteBuf(bytes);
        final int index = buffer.readByte() & 0xFF;
        final Message<Object> spec;
        synchronized (this) {
            spec = (Message<Object>) byIndex.get(index);
        }
        if (spec == null) {
            System.err.println("[network] " + name + ": unknown message index " + index + ", dropped");
            return;
        }
        final Object message;
        try {
            message = spec.decoder().apply(buffer);
        } catch (RuntimeException e) {
            System.err.println("[network] " + name + ": could not decode " + spec.type().getSimpleName() + ": " + e);
            return;
        }
        spec.handler().accept(message, () -> context);
    }
}
