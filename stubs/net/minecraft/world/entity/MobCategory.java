// Stand-in for the host: the spawn category of an entity type (hostile / passive / misc). Written from the mod's callers.
package net.minecraft.world.entity;

public enum MobCategory {
  MONSTER(false), CREATURE(true), AMBIENT(true), AXOLOTLS(true), UNDERGROUND_WATER_CREATURE(true),
  WATER_CREATURE(true), WATER_AMBIENT(true), MISC(true);

  private final boolean friendly;

  MobCategory(boolean friendly) { this.friendly = friendly; }
}
