// Stand-in for the host: Forge's tick events (START/END around level and player ticks). Written from the mod's callers.
package net.minecraftforge.event;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class TickEvent extends Event {
    public TickEvent.Phase phase;
    public LogicalSide side;

    public TickEvent(LogicalSide side, Phase phase) {
        this.side = side;
        this.phase = phase;
    }

    public enum Phase {
        START, END;
    }

    public static class LevelTickEvent extends TickEvent {
        public Level level;
        private BooleanSupplier haveTime = () -> true;

        public LevelTickEvent(LogicalSide side, Phase phase, Level level, BooleanSupplier haveTime) {
            super(side, phase);
            this.level = level;
            if (haveTime != null) this.haveTime = haveTime;
        }

    }

    public static class PlayerTickEvent extends TickEvent {
        public Player player;

        /**
         * Here the side comes from the player's level flag, and a null player or level gives
         * SERVER, whereas Forge picks SERVER only when the player is a ServerPlayer.
         */
        public PlayerTickEvent(Phase phase, Player player) {
            super(player != null && player.m_9236_() != null && player.m_9236_().f_46443_ ? LogicalSide.CLIENT : LogicalSide.SERVER, phase);
            this.player = player;
        }
    }
}
