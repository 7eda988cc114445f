// Stand-in for the host: Forge's channel registry and the join-time protocol version check. Written from the mod's callers.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<String, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    public NetworkRegistry() { }

    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                              Predicate<String> clientAcceptedVersions,
                                                              Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name.toString())) throw new IllegalArgumentException("Channel " + name + " already exists");
        final SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.put(name.toString(), channel);
        return channel;
    }

    public static synchronized SimpleChannel channel(String name) { return CHANNELS.get(name); }

    /**
     * Host, at join: each side offers its channel's version to the other side's predicate (the client
     * accepts the server's version, the server the client's). Returns one line per refused channel;
     * empty means the connection may proceed.
     */
    public static synchronized List<String> checkVersions() {
        final List<String> refused = new ArrayList<>();
        for (SimpleChannel channel : CHANNELS.values()) {
            final String reason = channel.checkVersion(channel.protocolVersion(), channel.protocolVersion());
            if (reason != null) refused.add(reason);
        }
        return refused;
    }
}
