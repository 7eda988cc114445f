// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level;

import net.minecraft.client.Minecraft;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;
    public String m_46405_() { return null; }
    public static GameType m_46400_(String name) { return null; }
    public static GameType m_46402_(String name, GameType fallback) { return null; }
}
