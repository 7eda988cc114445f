// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.server;

import java.util.function.*;
import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    public MinecraftServer() { }
    public ServerLevel m_129783_() { return null; }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return null; }
    public Iterable<ServerLevel> m_129785_() { return null; }
    public PlayerList m_6846_() { return null; }
    public void execute(Runnable r) { }
    public java.nio.file.Path m_129843_(net.minecraft.world.level.storage.LevelResource resource) { return null; } // needed by projmod (dream.DreamJournal)
    public Path worldFolder() { return null; } // needed by projworld
}
