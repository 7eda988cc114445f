// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

import net.minecraft.client.Minecraft;

public class BlockHitResult {
    public BlockHitResult() { }
    public BlockPos m_82425_() { return null; } // needed by entity (getBlockPos)
}
