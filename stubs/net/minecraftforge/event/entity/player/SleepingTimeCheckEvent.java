// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

import net.minecraft.client.Minecraft;

public class SleepingTimeCheckEvent extends PlayerEvent {
    public SleepingTimeCheckEvent() { }
    public SleepingTimeCheckEvent(Player player, Optional<BlockPos> sleepingLocation) { } // needed by entity
}
