// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level;

import net.minecraft.client.Minecraft;

public interface LevelReader extends LevelHeightAccessor, BlockGetter {
}
