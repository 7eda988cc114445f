/*
 * Boots one game with the dimensions test:dreamland and test:other, then drives the world
 * configuration through typed commands and checks the replies and the saved worlds.json. Setup
 * adds 'dream' twice, first from the overworld (refused) and then from inside dreamland. All tests
 * share that game, the player's position and the config file, so each leaves the dream entry in
 * place or restores what it wrote.
 */
package patch.elsewhere;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** worlds.json through `/elsewhere config …` and `/elsewhere reload`, and the server options in Config. */
class WorldConfigTest extends GameTest {
    static String inOverworld;
    static String added;

    @BeforeAll
    static void addDreamland() {
        boot("dreamland", "other");
        inOverworld = type("/elsewhere config add dream");
        // The add command takes the dimension the player stands in, so the player must be moved
        // into dreamland before the second add.
        type("/execute in test:dreamland run tp 0 64 0");
        added = type("/elsewhere config add dream");
    }

    static Path worldsJson() {
        return gameDir.resolve("config/elsewhere/worlds.json");
    }

    @Test
    void addsTheCurrentDimensionOnce() {
        assertTrue(inOverworld.contains("Refusing to add a vanilla primary dimension"), inOverworld);
        assertTrue(added.contains("Added current dimension test:dreamland as dream world 'dream'"), added);
        assertTrue(read(worldsJson()).contains("\"dimension\": \"test:dreamland\""));
        // Both ids and dimensions must be unique: the same id is refused by name, and the new id
        // 'again' is refused because the player still stands in test:dreamland.
        assertTrue(type("/elsewhere config add dream").contains("Dream world 'dream' already exists."));
        assertTrue(type("/elsewhere config add again").contains("Dimension test:dreamland is already in the Elsewhere pool."));
    }

    @Test
    void showsTwoLinesAndRefusesAnUnknownWorld() {
        String shown = type("/elsewhere config show dream");
        assertTrue(shown.contains("Elsewhere dream: dimension=test:dreamland spawn="), shown);
        assertTrue(shown.contains("border enabled="), shown);
        assertTrue(type("/elsewhere config show nowhere").contains("Unknown configured dream world nowhere"));
    }

    @Test
    void spawnHereOnlyInsideThatWorld() {
        type("/execute in test:other run tp 0 64 0");
        assertTrue(type("/elsewhere config spawn dream here").contains("Stand inside"));
        type("/execute in test:dreamland run tp 3 64 4");
        assertTrue(type("/elsewhere config spawn dream here").contains("Set dream dream spawn to your current position and view."));
        // Teleporting to block 3 64 4 is reported as the centred position 3.5, 64, 4.5, printed
        // with three decimals.
        assertTrue(type("/elsewhere config show dream").contains("spawn=3.500,64.000,4.500"));
    }

    @Test
    void borderEditsAreSavedAndShown() {
        assertTrue(type("/elsewhere config border dream circle 20").contains("Set dream border to CIRCLE radius 20.000."));
        assertTrue(type("/elsewhere config show dream").contains("border enabled=true shape=CIRCLE"));
        String json = read(worldsJson());
        assertTrue(json.contains("\"shape\": \"CIRCLE\"") && json.contains("\"radius\": 20.0"), json);
        // A radius of 7 is below the command's lower bound of 8, while 8 itself is accepted.
        assertTrue(type("/elsewhere config border dream square 7").contains("Double must not be less than 8.0, found 7.0"));
        assertTrue(type("/elsewhere config border dream square 8").contains("SQUARE radius 8.000"));
    }

    @Test
    void reloadKeepsTheGoodWorldsAndCountsABrokenOne() throws IOException {
        String json = read(worldsJson());
        // Broken by a string radius, and inserted first in the worlds array so that the valid
        // dream entry still follows it.
        String broken = "{\"id\": \"broken\", \"dimension\": \"test:other\", \"border\": {\"enabled\": true, \"radius\": \"wide\"}}";
        Files.writeString(worldsJson(), json.replaceFirst("\"worlds\": \\[", "\"worlds\": [" + broken + ","));
        String reloaded = type("/elsewhere reload");
        // Only dream loads; the broken entry counts as one warning instead of failing the whole
        // reload.
        assertTrue(reloaded.contains("Loaded 1 dream worlds, 1 starters;") && reloaded.contains("warnings 1."), reloaded);
        assertTrue(type("/elsewhere config show dream").contains("dimension=test:dreamland"));
        // Writing the saved text back and reloading again gives no warnings, so later tests see
        // the original file.
        Files.writeString(worldsJson(), json);
        assertTrue(type("/elsewhere reload").contains("warnings 0."));
    }

    @Test
    void theDreamGameModeComesFromTheServerConfig() throws Exception {
        // Each mode gets a new folder and process, with elsewhere-common.toml written before that
        // game starts.
        for (String mode : new String[] {"creative", "hardcore"}) {
            Path dir = newGameDir("dreamland");
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/elsewhere-common.toml"), "[dream]\ngamemode = \"" + mode + "\"\n");
            String out = run(dir, "Dev", "/execute in test:dreamland run tp 0 64 0", "/elsewhere config add dream",
                "/execute in minecraft:overworld run tp 0 64 0", "/elsewhere wake", "/elsewhere dream", "where", "stop");
            // Creative is expected to stay creative, while hardcore is expected to come out as
            // adventure.
            String expected = mode.equals("creative") ? "creative" : "adventure";
            assertTrue(out.contains("[host] test:dreamland 0.50 64.00 0.50 " + expected), out);
        }
    }
}
