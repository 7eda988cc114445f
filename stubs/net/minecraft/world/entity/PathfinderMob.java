// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;

public abstract class PathfinderMob extends Mob {
    public PathfinderMob() { }
    public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) { }
}
