// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.server.players;

import java.util.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.client.Minecraft;

public class PlayerList {
    public PlayerList() { }
    public ServerPlayer m_11259_(UUID id) { return null; }
    public void m_11302_() { }
    public List<ServerPlayer> m_11314_() { return null; }
}
