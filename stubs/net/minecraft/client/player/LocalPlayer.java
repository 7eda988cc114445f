// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.client.Minecraft;

public class LocalPlayer extends Player {
    public LocalPlayer() { }
}
