// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level;

import net.minecraft.client.Minecraft;

public interface LevelHeightAccessor {
    default int m_141937_() { return 0; }
    default int m_151558_() { return 0; }
}
