// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.client.Minecraft;

public class Spider extends PathfinderMob implements Enemy {
    public Spider() { }
}
