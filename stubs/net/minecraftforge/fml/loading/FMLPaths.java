// Stand-in for the host: Forge's game and config folders (the host sets the game folder). Written from the mod's callers.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    private static Path gameDir = Path.of(".").toAbsolutePath().normalize();

    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath().normalize(); }

    public Path get() { return this == GAMEDIR ? gameDir : gameDir.resolve("config"); }
}
