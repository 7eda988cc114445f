// Stand-in for the host: Forge's explosion events; Detonate's block list is the live list the blast uses. Written from the mod's callers.
package net.minecraftforge.event.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    private Level level;

    public ExplosionEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    public static class Detonate extends ExplosionEvent {
        private List<BlockPos> affectedBlocks = new ArrayList<>();

        /** Handlers edit {@code affectedBlocks} in place; the caller reads it back after posting. */
        public Detonate(Level level, List<BlockPos> affectedBlocks) {
            super(level);
            this.affectedBlocks = affectedBlocks;
        }

        public List<BlockPos> getAffectedBlocks() { return affectedBlocks; }
    }
}
