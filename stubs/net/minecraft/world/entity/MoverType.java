// Stand-in for the host: what caused an Entity.move. Written from the mod's callers.
package net.minecraft.world.entity;

public enum MoverType {
  SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER;
}
