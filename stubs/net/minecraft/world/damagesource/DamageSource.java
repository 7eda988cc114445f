// Stand-in for the host: a damage source (type id + optional attacker). Written from the mod's callers.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
  public static final String GENERIC = "generic", OUT_OF_WORLD = "outOfWorld", PLAYER = "player";
  private final String type;
  private final Entity attacker;

  public DamageSource(String type, Entity attacker) { this.type = type; this.attacker = attacker; }
  public DamageSource() { this(GENERIC, null); }
  public static DamageSource generic() { return new DamageSource(GENERIC, null); }
  public static DamageSource fellOutOfWorld() { return new DamageSource(OUT_OF_WORLD, null); }
  public static DamageSource playerAttack(Player player) { return new DamageSource(PLAYER, player); }
  /** getMsgId */
  public String m_19385_() { return type; }
  /** getEntity: the attacker */
  public Entity m_7639_() { return attacker; }
  public boolean is(String type) { return this.type.equals(type); }
  /** Damage that ignores invulnerability (falling out of the world). */
  public boolean bypassesInvulnerability() { return OUT_OF_WORLD.equals(type); }
  @Override public String toString() { return "DamageSource(" + type + ")"; }
}
