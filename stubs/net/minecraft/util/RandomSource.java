// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.util;

import net.minecraft.client.Minecraft;

public interface RandomSource {
    static RandomSource m_216327_() { return null; }
    default int m_188503_(int bound) { return 0; }
}
