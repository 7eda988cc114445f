// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.entity.monster;

import net.minecraft.client.Minecraft;

public interface Enemy {
}
