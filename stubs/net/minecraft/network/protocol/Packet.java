// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.network.protocol;

import net.minecraft.client.Minecraft;

public interface Packet<T> {
}
