// Stand-in for the host: a level that can be read and changed. Written from the mod's callers.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
