/*
 * Checks that controlled dream worlds keep their own day-time clocks, apart from the overworld and
 * from each other, and what the client's dream level shows. worlds() rewrites worlds.json and
 * reloads it, clock() reads one dimension's clock, and times() reads a debug line naming the
 * server and client levels with their day times. The tests run in order and share state. The 1500
 * left on still by the second test is what the third expects the client to show. The last test
 * reloads changed settings to see which clocks are kept, restarted or released.
 */
package patch.elsewhere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Dream time: each controlled dream's own clock, /time in and outside dreams, and the client's dream sky. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DreamTimeTest extends GameTest {
    /**
     * Matches the "time is now N." reply from /time add, allowing a negative number.
     */
    private static final Pattern NOW = Pattern.compile("time is now (-?\\d+)\\.");
    /**
     * Groups 1 and 2 are the server level and its time, groups 3 and 4 the client level and its
     * time.
     */
    private static final Pattern TIME = Pattern.compile("\\[host] time server (\\S+) (-?\\d+), client (\\S+) (-?\\d+)");

    @BeforeAll
    static void start() throws Exception {
        boot("still", "running", "plain");
        // still starts as a held clock at 6000.
        worlds("false", "6000");
    }

    /** "still" holds (or cycles) from its fixedTime, "running" cycles from 13000, "plain" keeps native time. */
    private static void worlds(String stillCycle, String stillFixed) throws Exception {
        Files.writeString(gameDir.resolve("config/elsewhere/worlds.json"), "{\"worlds\": ["
            + "{\"id\": \"still\", \"dimension\": \"test:still\", \"daylightCycle\": " + stillCycle + ", \"fixedTime\": " + stillFixed + "},"
            + "{\"id\": \"running\", \"dimension\": \"test:running\", \"daylightCycle\": true, \"fixedTime\": 13000},"
            + "{\"id\": \"plain\", \"dimension\": \"test:plain\"}]}");
        // The reload has to report all three worlds, or later clock readings mean nothing.
        has(type("/elsewhere reload"), "Loaded 3 dream worlds");
    }

    /** A dream's own clock, read through /time add 0 run in that dream. */
    private static long clock(String world) {
        // Adding 0 ticks leaves the clock as it was, while the reply shows its current value.
        String out = type("/execute in test:" + world + " run time add 0");
        Matcher m = NOW.matcher(out);
        assertTrue(m.find(), out);
        return Long.parseLong(m.group(1));
    }

    /** {server level's day time, client level's day time}, checking which levels they are. */
    private static long[] times(String serverDim, String clientDim) {
        String out = type("time");
        Matcher m = TIME.matcher(out);
        assertTrue(m.find(), out);
        // Both level names are checked so a reading from the wrong level fails instead of passing
        // by chance.
        assertEquals(serverDim + " " + clientDim, m.group(1) + " " + m.group(3), out);
        return new long[] {Long.parseLong(m.group(2)), Long.parseLong(m.group(4))};
    }

    @Test @Order(1)
    void dreamClocksRunApartFromTheOverworld() {
        long overworld = times("minecraft:overworld", "minecraft:overworld")[0];
        long still = clock("still"), running = clock("running");
        assertEquals(6000, still);
        type("wait 30");
        assertEquals(overworld + 30, times("minecraft:overworld", "minecraft:overworld")[0]);
        assertEquals(6000, clock("still"));
        // After 30 ticks the overworld and running have each moved 30, while still, with its cycle
        // off, stays at 6000.
        assertEquals(running + 30, clock("running"));
    }

    @Test @Order(2)
    void timeCommandsChangeOnlyTheClockOfWhereTheyRun() {
        long overworld = times("minecraft:overworld", "minecraft:overworld")[0];
        long running = clock("running");
        // Inside still, set 1000 then add 500 gives 1500, and the overworld is untouched.
        has(type("/execute in test:still run time set 1000"), "[chat] Set time in test:still to 1000.");
        has(type("/execute in test:still run time add 500"), "[chat] Added 500 ticks to test:still; time is now 1500.");
        assertEquals(overworld, times("minecraft:overworld", "minecraft:overworld")[0]);

        // Outside a dream /time acts only on non-dream dimensions: 3000 + 100 = 3100 in the
        // overworld, with still at 1500 and running unchanged.
        has(type("/time set 3000"), "[chat] Set time in non-dream dimensions to 3000.");
        has(type("/time add 100"), "[chat] Added 100 ticks in non-dream dimensions.");
        assertEquals(3100, times("minecraft:overworld", "minecraft:overworld")[0]);
        assertEquals(1500, clock("still"));
        assertEquals(running, clock("running"));

        // A dream with native time has no clock of its own: /time there is the ordinary one.
        has(type("/execute in test:plain run time set 4000"), "[chat] Set time in non-dream dimensions to 4000.");
        assertEquals(4000, times("minecraft:overworld", "minecraft:overworld")[0]);
        assertEquals(1500, clock("still"));
    }

    @Test @Order(3)
    void clientDreamLevelShowsTheDreamClockThenFollowsTheServerAfterWaking() {
        // After 45 ticks dreaming in still, the client shows the 1500 left earlier, while the
        // server level's own time differs.
        type("/elsewhere dream Dev still");
        type("wait 45");
        long[] t = times("test:still", "test:still");
        assertEquals(1500, t[1], "periodic overworld time packets must not move the dream sky");
        assertNotEquals(t[0], t[1], "the server level itself keeps the overworld's derived time");
        // While dreaming in still, plain /time set changes still, and the client shows 7000 one
        // tick later.
        has(type("/time set 7000"), "Set time in test:still to 7000.");
        type("wait 1");
        assertEquals(7000, times("test:still", "test:still")[1]);

        type("/elsewhere wake");
        // The wait runs past 20 ticks before the client is expected to track the server again
        // within one tick.
        type("wait 21");
        t = times("minecraft:overworld", "minecraft:overworld");
        assertTrue(Math.abs(t[1] - t[0]) <= 1, "client follows the server again: " + t[0] + " " + t[1]);
    }

    @Test @Order(4)
    void clientPredictsARunningDreamClock() {
        type("/elsewhere dream Dev running");
        type("wait 45");
        long client = times("test:running", "test:running")[1];
        // The client's running clock has to equal the server's dream clock after 45 ticks.
        assertEquals(clock("running"), client);
        type("/elsewhere wake");
        type("wait 1");
    }

    @Test @Order(5)
    void reloadKeepsRestartsOrReleasesClocks() throws Exception {
        // Reloading the same settings keeps the 1234 set here instead of going back to 6000.
        has(type("/execute in test:still run time set 1234"), "to 1234.");
        worlds("false", "6000");
        assertEquals(1234, clock("still"), "unchanged world keeps its running clock");

        type("/elsewhere dream Dev still");
        type("wait 1");
        // A new fixedTime of 18000 restarts still there, and the dreaming client sees it one tick
        // later.
        worlds("false", "18000");
        assertEquals(18000, clock("still"), "a new fixedTime restarts the clock there");
        type("wait 1");
        assertEquals(18000, times("test:still", "test:still")[1], "the reload pushes the new time to the dreamer");

        // Turning the cycle on with the same fixedTime keeps the clock and lets it run: 18000 + 10
        // ticks = 18010.
        worlds("true", "18000");
        type("wait 10");
        assertEquals(18010, clock("still"), "same fixedTime keeps the clock, which now runs");

        // With daylightCycle set to DEFAULT, still loses its own clock, so /time there reports
        // non-dream dimensions, as in plain.
        worlds("\"DEFAULT\"", "18000");
        has(type("/execute in test:still run time add 0"), "Added 0 ticks in non-dream dimensions.");
        type("/elsewhere wake");
    }
}
