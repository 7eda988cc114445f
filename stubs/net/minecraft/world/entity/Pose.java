// Stand-in for the host: an entity's pose. Written from the mod's callers.
package net.minecraft.world.entity;

public enum Pose {
  STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, LONG_JUMPING, DYING;
}
