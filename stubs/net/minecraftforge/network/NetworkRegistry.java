// Stand-in for the host: Forge's channel registry and the join-time protocol version check. Written from the mod's callers.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Builds each SimpleChannel and keeps it by its name's string, refusing a second channel with the
 * same name.
 */
public class NetworkRegistry {
    private static final Map<String, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                              Predicate<String> clientAcceptedVersions,
                                                              Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name.toString())) throw new IllegalArgumentException("Channel " + name + " already exists");
        final SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.put(name.toString(), channel);
        return channel;
    }
}
