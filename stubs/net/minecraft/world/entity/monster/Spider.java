// Stand-in for the host: a hostile mob (no AI). Written from the mod's callers.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Spider extends PathfinderMob implements Enemy {
  public Spider(EntityType<? extends Spider> type, Level level) { super(type, level); }
}
