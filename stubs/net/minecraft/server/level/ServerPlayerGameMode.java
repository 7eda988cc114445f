// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;
import net.minecraft.client.Minecraft;

public class ServerPlayerGameMode {
    public ServerPlayerGameMode() { }
    public GameType m_9290_() { return null; }
}
