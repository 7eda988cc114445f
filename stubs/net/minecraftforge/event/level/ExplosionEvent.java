// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.event.level;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    public ExplosionEvent() { }
    public Level getLevel() { return null; }
    public static class Detonate extends ExplosionEvent {
        public Detonate() { }
        public List<BlockPos> getAffectedBlocks() { return null; }
    }
}
