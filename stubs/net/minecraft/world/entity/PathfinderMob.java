// Stand-in for the host: Minecraft's PathfinderMob (a Mob that would path; no AI here). Written from the mod's callers.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
  protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }
}
