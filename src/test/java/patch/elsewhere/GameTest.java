package patch.elsewhere;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;

import standin.GameHandle;
import standin.Launcher;

/**
 * Boots the stand-in game once per test class (each class runs in its own JVM) in a temporary game folder whose
 * world has datapack dimensions, and types lines as the player would.
 */
abstract class GameTest {
    static Path gameDir;
    static GameHandle game;

    /** Starts the game in stepped mode on a new world with one datapack dimension per name (namespace "test"). */
    static void boot(String... dimensions) {
        try {
            gameDir = Files.createTempDirectory("elsewhere-test");
            Path world = gameDir.resolve("world");
            for (String dimension : dimensions) {
                Path file = world.resolve("datapacks/test/data/test/dimension/" + dimension + ".json");
                Files.createDirectories(file.getParent());
                Files.writeString(file, "{\"type\": \"minecraft:overworld\"}");
            }
            game = Launcher.boot(world, true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Types one line and returns everything it printed for the player, one string. */
    static String type(String line) {
        List<String> out = game.type(line);
        return String.join("\n", out);
    }

    @AfterAll
    static void stop() {
        if (game != null && game.running()) game.close();
    }
}
