// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    public TickEvent() { }
    public TickEvent.Phase phase;
    public enum Phase {
        START, END;
    }
    public static class LevelTickEvent extends TickEvent {
        public LevelTickEvent() { }
        public Level level;
    }
    public static class PlayerTickEvent extends TickEvent {
        public PlayerTickEvent() { }
        public Player player;
        public PlayerTickEvent(TickEvent.Phase phase, Player player) { } // needed by entity
    }
}
