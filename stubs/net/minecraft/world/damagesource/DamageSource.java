// Stand-in for the host: a damage source (type id + optional attacker). Written from the mod's callers.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
  public static final String GENERIC = "generic", OUT_OF_WORLD = "outOfWorld", PLAYER = "player";
  private final String type;
  private final Entity attacker;

  public DamageSource(String type, Entity attacker) { this.type = type; this.attacker = attacker; }
  public static DamageSource generic() { return new DamageSource(GENERIC, null); }
  public static DamageSource fellOutOfWorld() { return new DamageSource(OUT_OF_WORLD, null); }
  /** Damage that ignores invulnerability (falling out of the world). */
  public boolean bypassesInvulnerability() { return OUT_OF_WORLD.equals(type); }
  @Override public String toString() { return "DamageSource(" + type + ")"; }
}
