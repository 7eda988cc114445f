package patch.elsewhere;

import static org.junit.jupiter.api.Assertions.assertTrue;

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

    /** A new game folder whose world has one datapack dimension per name (namespace "test"). */
    static Path newGameDir(String... dimensions) {
        try {
            Path dir = Files.createTempDirectory("elsewhere-test");
            dimensions(dir.resolve("world"), dimensions);
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Adds one datapack dimension per name (namespace "test") to the world. */
    static void dimensions(Path world, String... names) throws IOException {
        for (String name : names) {
            Path file = world.resolve("datapacks/test/data/test/dimension/" + name + ".json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, "{\"type\": \"minecraft:overworld\"}");
        }
    }

    /** Starts the game in stepped mode in this JVM. */
    static void boot(String... dimensions) {
        gameDir = newGameDir(dimensions);
        game = Launcher.boot(gameDir.resolve("world"), true);
    }

    /** Types one line and returns everything it printed for the player, one string. */
    static String type(String line) {
        List<String> out = game.type(line);
        return String.join("\n", out);
    }

    /** Asserts that out holds every part. */
    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "expected '" + part + "' in:\n" + out);
    }

    /**
     * Runs the start command in its own process on dir's world, the player so named, typing the lines; returns its
     * output and exit code.
     */
    static String run(Path dir, String player, String... lines) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(
            ProcessHandle.current().info().command().orElse("java"), "-Dstandin.stepped=true", "-Dstandin.player=" + player,
            "-cp", System.getProperty("java.class.path"), "standin.Launcher", dir.resolve("world").toString()
        ).redirectErrorStream(true).start();
        process.getOutputStream().write((String.join("\n", lines) + "\n").getBytes());
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes());
        return out + "\nexit " + process.waitFor();
    }

    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @AfterAll
    static void stop() {
        if (game != null && game.running()) game.close();
    }
}
