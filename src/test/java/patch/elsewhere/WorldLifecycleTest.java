/*
 * Two runs share one folder: a child process places stone in keep and reset and summons a pig in
 * mobs, then the folder is altered and the game is booted in this JVM. Between the runs, the saved
 * keep level becomes a template, the tmpl and plain worlds are added, passive mobs are banned in
 * mobs, and the drain timeout drops from 200 to 40 ticks. Every test uses that one game.
 */
package patch.elsewhere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/**
 * World lifecycle: RESET_WHEN_EMPTY worlds drain and reset, PERSIST worlds keep their changes across a restart,
 * template folders are imported before the levels load, and the mob policy. A first run (a separate process) on
 * the same world folder makes the changes the second run, booted here, must or must not see.
 */
class WorldLifecycleTest extends GameTest {
    static final String RESETTING = "That dream is resetting; its previous visit is still unloading.";
    /**
     * Format string: the first %s adds mob flags inside the mobs entry, and the second appends
     * more worlds after it.
     */
    static final String WORLDS = "{\"worlds\":["
        + "{\"id\":\"reset\",\"dimension\":\"test:reset\",\"starter\":true,\"resetMode\":\"RESET_WHEN_EMPTY\","
        + "\"standardDoors\":[{\"slot\":\"a\",\"x\":4,\"y\":64,\"z\":4}]},"
        + "{\"id\":\"keep\",\"dimension\":\"test:keep\",\"starter\":true},"
        + "{\"id\":\"mobs\",\"dimension\":\"test:mobs\",\"starter\":true%s}%s]}";
    /**
     * Both worlds point at the same template folder, but plain sets templateSource NONE, so only
     * tmpl should start with the copied blocks.
     */
    static final String LATER = ",{\"id\":\"tmpl\",\"dimension\":\"test:tmpl\",\"starter\":true,\"templateFolder\":\"template\"},"
        + "{\"id\":\"plain\",\"dimension\":\"test:plain\",\"starter\":true,\"templateSource\":\"NONE\",\"templateFolder\":\"template\"}";

    @BeforeAll
    static void twoRuns() throws Exception {
        gameDir = newGameDir("reset", "keep", "mobs");
        Path world = gameDir.resolve("world");
        worlds("", "");
        String out = run(gameDir, "Dev", "/elsewhere dream Dev keep", "place minecraft:stone 2 64 2", "/elsewhere wake",
            "/elsewhere dream Dev reset", "place minecraft:stone 2 64 2", "/elsewhere wake",
            "/elsewhere dream Dev mobs", "/summon minecraft:pig 3 64 3", "/elsewhere wake", "stop");
        assertTrue(out.endsWith("exit 0"), out);
        // The first run's saved keep level is the template of a world added now.
        copy(world.resolve("dimensions/test/keep"), gameDir.resolve("template"));
        dimensions(world, "tmpl", "plain");
        worlds(",\"PassiveMobs\":false", LATER);
        Path common = gameDir.resolve("config/elsewhere-common.toml");
        // Readable only because the first run wrote this file; if the default line is absent, the
        // replace silently changes nothing.
        Files.writeString(common, Files.readString(common).replace("resetDrainTimeoutTicks = 200", "resetDrainTimeoutTicks = 40"));
        // Booted only after every file edit, so the levels load with the new worlds, templates and
        // timeout.
        game = Launcher.boot(world, true);
    }

    static void worlds(String mobs, String later) throws Exception {
        Path file = gameDir.resolve("config/elsewhere/worlds.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, String.format(WORLDS, mobs, later));
    }

    /**
     * Files.walk yields each directory before its contents, so parents exist before their files
     * are copied; an existing target file makes Files.copy throw.
     */
    static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : files.toList()) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target);
            }
        }
    }

    /**
     * Enters the world as Dev and collects every reply, then wakes and waits 21 ticks so that a
     * resetting world can drain before the next entry.
     */
    static String visit(String world, String... lines) {
        StringBuilder out = new StringBuilder(type("/elsewhere dream Dev " + world));
        for (String line : lines) out.append('\n').append(type(line));
        type("/elsewhere wake");
        type("wait 21");
        return out.toString();
    }

    @Test
    void persistWorldKeepsItsChangesAcrossARestart() {
        assertTrue(visit("keep", "use 2 64 2").contains("use Block{minecraft:stone}"));
    }

    @Test
    void resetWorldDiscardsTheLastRunsVisitAndKeepsItsDoors() {
        // At the first run's stone, air proves the visit was discarded; at door slot a (4 64 4),
        // the configured door is back.
        String out = visit("reset", "where", "use 2 64 2", "use 4 64 4");
        assertTrue(out.contains("[host] test:reset"), out);
        assertTrue(out.contains("use Block{minecraft:air}"), out);
        assertTrue(out.contains("use Block{elsewhere:random_door}"), out);
    }

    @Test
    void resetWhenEmptyRefusesEntryWhileDrainingThenStartsFresh() {
        type("/elsewhere dream Dev reset");
        type("place minecraft:stone 2 64 2");
        type("/summon minecraft:pig 3 64 3");
        type("/elsewhere wake");
        // Left within this tick: the visit is still draining.
        String refused = type("/elsewhere dream Dev reset");
        assertTrue(refused.contains("[actionbar] " + RESETTING), refused);
        assertTrue(type("where").contains("minecraft:overworld"));
        // Twenty more ticks let the drain finish, so the next visit must find air and no pig.
        type("wait 20");
        String out = visit("reset", "use 2 64 2", "entities", "use 4 64 4");
        assertTrue(out.contains("use Block{minecraft:air}"), out);
        assertTrue(out.contains("entities: none"), out);
        assertTrue(out.contains("use Block{elsewhere:random_door}"), out);
    }

    @Test
    void ticketsStillHeldAfterTheDrainTimeoutKeepTheVisit() {
        type("/elsewhere dream Dev reset");
        assertTrue(type("/forceload add 0 0").contains("Marked chunk [0, 0] in test:reset"));
        type("place minecraft:stone 2 64 2");
        type("/elsewhere wake");
        type("wait 20");
        // After 20 ticks the forced chunk still holds the level, so entry is refused.
        assertTrue(type("/elsewhere dream Dev reset").contains(RESETTING));
        // Forty more ticks pass the shortened timeout, so the visit is kept as it was, stone
        // included, rather than reset.
        type("wait 40");
        String kept = visit("reset", "use 2 64 2", "/forceload remove 0 0");
        assertTrue(kept.contains("use Block{minecraft:stone}"), kept);
        // Removing the forceload during the kept visit lets the next wake drain normally, so this
        // visit is fresh.
        assertTrue(visit("reset", "use 2 64 2").contains("use Block{minecraft:air}"));
    }

    @Test
    void templateFolderIsImportedBeforeTheLevelLoadsUnlessNone() {
        assertTrue(Files.exists(gameDir.resolve("world/dimensions/test/tmpl/region/blocks.dat")));
        assertTrue(visit("tmpl", "use 2 64 2").contains("use Block{minecraft:stone}"));
        assertTrue(visit("plain", "use 2 64 2").contains("use Block{minecraft:air}"));
    }

    @Test
    void mobPolicyRefusesForbiddenMobsAndSweepsLoadedOnesOnReload() throws Exception {
        type("/elsewhere dream Dev mobs");
        try {
            // The pig saved by the first run was refused when the level loaded it.
            assertEquals("[host] entities: none", type("entities"));
            // With PassiveMobs false, a pig cannot be summoned, while a spider and the mod's dream
            // body still can.
            assertTrue(type("/summon minecraft:pig 3 64 3").contains("Unable to summon entity"));
            assertTrue(type("/summon minecraft:spider 3 64 3").contains("Summoned new Spider"));
            assertTrue(type("/summon elsewhere:dream_body 3 64 3").contains("Summoned new"));
            // Banning hostile mobs too and reloading removes the loaded spider but keeps the dream
            // body.
            worlds(",\"PassiveMobs\":false,\"HostileMobs\":false", LATER);
            type("/elsewhere reload");
            String left = type("entities");
            assertFalse(left.contains("spider"), left);
            assertTrue(left.contains("elsewhere:dream_body"), left);
            assertTrue(type("/summon minecraft:spider 3 64 3").contains("Unable to summon entity"));
            assertTrue(type("where").contains("test:mobs"));
        } finally {
            worlds(",\"PassiveMobs\":false", LATER);
            type("/elsewhere reload");
            type("/elsewhere wake");
        }
    }
}
