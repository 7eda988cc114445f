// Stand-in for the host: a passive mob (no AI). Written from the mod's callers.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pig extends Animal {
  public Pig(EntityType<? extends Pig> type, Level level) { super(type, level); }
}
