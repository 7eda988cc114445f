// Stand-in for the host: a packet between server and client (handed over in-process). Written from the mod's callers.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
