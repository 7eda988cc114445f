// Stand-in for the host: game modes. Written from the mod's callers.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public int getId() { return ordinal(); }
    public String m_46405_() { return name().toLowerCase(Locale.ROOT); }
    public static GameType m_46400_(String name) { return m_46402_(name, SURVIVAL); }
    public static GameType m_46402_(String name, GameType fallback) {
        for (GameType t : values()) if (t.m_46405_().equals(name)) return t;
        return fallback;
    }
    public static GameType byId(int id) { return id >= 0 && id < values().length ? values()[id] : SURVIVAL; }
    public boolean isCreative() { return this == CREATIVE; }
    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }
    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }
}
