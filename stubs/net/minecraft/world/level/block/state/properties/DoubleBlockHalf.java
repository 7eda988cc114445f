// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.client.Minecraft;

public enum DoubleBlockHalf {
    UPPER, LOWER;
}
