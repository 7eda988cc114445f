// Stand-in for the host: a readable level. Written from the mod's callers.
package net.minecraft.world.level;

public interface LevelReader extends LevelHeightAccessor, BlockGetter {
}
