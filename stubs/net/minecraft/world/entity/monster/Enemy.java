// Stand-in for the host: marker of hostile mobs. Written from the mod's callers.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
