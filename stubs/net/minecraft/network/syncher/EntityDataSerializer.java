// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.network.syncher;

import net.minecraft.client.Minecraft;

public interface EntityDataSerializer<T> {
}
