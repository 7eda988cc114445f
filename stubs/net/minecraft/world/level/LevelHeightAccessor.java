// Stand-in for the host: a level's build height range (y -64 up to 320). Written from the mod's callers.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** getMinBuildHeight */
    default int m_141937_() { return -64; }
    /** getMaxBuildHeight (exclusive) */
    default int m_151558_() { return 320; }
}
