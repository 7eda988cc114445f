// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;

public class Block extends BlockBehaviour {
    public Block() { }
    public Block(BlockBehaviour.Properties p) { }
    public BlockState m_49966_() { return null; }
}
