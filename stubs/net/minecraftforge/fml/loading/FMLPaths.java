// Stand-in for the host: Forge's FMLPaths, the game and config folders. Written from the mod's callers.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

// needed by projworld
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        Path game = Paths.get(System.getProperty("standin.gamedir", ".")).toAbsolutePath().normalize();
        return this == GAMEDIR ? game : game.resolve("config");
    }
}
