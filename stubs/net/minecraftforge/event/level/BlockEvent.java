// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;
import net.minecraft.world.level.LevelAccessor;

public class BlockEvent extends Event {
    public BlockEvent() { }
    public LevelAccessor getLevel() { return null; }
    public BlockPos getPos() { return null; }
    public BlockState getState() { return null; }
    public static class BreakEvent extends BlockEvent {
        public BreakEvent() { }
        public Player getPlayer() { return null; }
        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) { } // needed by entity
    }
}
