// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.block.state;

import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;

import net.minecraft.client.Minecraft;

public abstract class BlockBehaviour {
    public BlockBehaviour() { }
    public BlockBehaviour(BlockBehaviour.Properties p) { }
    public static class Properties {
        public Properties() { }
        public static BlockBehaviour.Properties m_284310_() { return null; } // needed by projmod (registry.ModBlocks)
        public BlockBehaviour.Properties m_60978_(float strength) { return null; } // needed by projmod
        public BlockBehaviour.Properties m_60955_() { return null; } // needed by projmod
    }
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; } // needed by entity (use)
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) { } // needed by entity (playerWillDestroy)
}
