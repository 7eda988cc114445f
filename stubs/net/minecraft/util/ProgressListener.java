// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.util;

import net.minecraft.client.Minecraft;

public interface ProgressListener {
}
