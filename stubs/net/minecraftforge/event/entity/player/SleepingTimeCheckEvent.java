// Stand-in for the host: Forge's may-sleep-now check (ALLOW/DENY overrides the day-night rule). Written from the mod's callers.
package net.minecraftforge.event.entity.player;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.HasResult;

@HasResult
public class SleepingTimeCheckEvent extends PlayerEvent {
    private Optional<BlockPos> sleepingLocation = Optional.empty();

    public SleepingTimeCheckEvent(Player player, Optional<BlockPos> sleepingLocation) {
        super(player);
        this.sleepingLocation = sleepingLocation == null ? Optional.empty() : sleepingLocation;
    }
}
