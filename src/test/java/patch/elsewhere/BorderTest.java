package patch.elsewhere;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Borders of a dream world: blocking for a square and a turned rectangle, wrapping onto the ground,
 * the periodic enforcement, and the client-predicted wrap with the server's acceptance or rejection. The border
 * is centred on the spawn (0.5, 0.5); the player's inset is 0.4, a pig's 0.55.
 */
class BorderTest extends GameTest {
    @BeforeAll
    static void setUp() {
        // The client's wrap trace records each acknowledgement and its outcome.
        System.setProperty("elsewhere.wrapDiagnostics", "true");
        System.setProperty("elsewhere.wrapDiagnostics.maxTraces", "8");
        boot("dream");
        type("/execute in test:dream run tp 0 64 0");
        type("/elsewhere config add w");
        type("/elsewhere config border w enabled true");
    }

    /** Sets the border, puts the player at (x, 64, z) and lets the client take in both. */
    private static void start(String shape, boolean wrapping, double x, double z) {
        type("/elsewhere config border w " + shape);
        type("/elsewhere config border w wrapping " + wrapping);
        type("/tp Dev " + x + " 64 " + z);
        type("wait 1");
    }

    /** x, y, z of the server player ("where") or the client player ("where client"). */
    private static double[] at(String what) {
        String line = type(what.isEmpty() ? "where" : "where " + what);
        return java.util.Arrays.stream(line.split(" ")).filter(w -> w.matches("-?[0-9.]+"))
            .mapToDouble(Double::parseDouble).limit(3).toArray();
    }

    private static void assertAt(double x, double y, double z, double[] actual) {
        assertArrayEquals(new double[] {x, y, z}, actual, 0.011);
    }

    /** Client and server agree on the player's position. */
    private static double[] player() {
        double[] server = at("");
        assertArrayEquals(server, at("client"), 0.011, "client and server disagree");
        return server;
    }

    private static String traces() throws IOException {
        Path root = gameDir.resolve("elsewhere-wrap-diagnostics");
        StringBuilder all = new StringBuilder();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.endsWith("trace.csv")).toList()) all.append(Files.readString(file));
        }
        return all.toString();
    }

    @Test
    void squareBorderStopsThePlayerAndAPig() {
        start("square 16", false, 0.5, 0.5);
        type("walk 20 0");
        assertAt(16.1, 64, 0.5, player());
        type("walk 0 -20");
        assertAt(16.1, 64, -15.1, player());
        type("/summon minecraft:pig -10 64 10 {Motion:[-3,0,0]}");
        type("wait 40");
        String pigs = type("where minecraft:pig");
        assertTrue(pigs.contains("minecraft:pig -14.95 64.00 10.50"), pigs);
    }

    @Test
    void turnedRectangleHoldsThePlayerAtItsEdge() {
        // rectangle turned by 45 degrees: walking along +x slides along its side into the corner (where prints 2 decimals)
        start("rectangle 12 8 45", false, 0.5, 0.5);
        type("walk 20 0");
        double[] p = player();
        double u = ((p[0] - 0.5) + (p[2] - 0.5)) / Math.sqrt(2), v = (-(p[0] - 0.5) + (p[2] - 0.5)) / Math.sqrt(2);
        assertTrue(Math.abs(u) <= 11.6 + 0.011 && Math.abs(v) <= 7.6 + 0.011, "outside the turned rectangle: " + u + ", " + v);
        assertTrue(Math.abs(u) > 11.5 || Math.abs(v) > 7.5, "stopped short of the edge: " + u + ", " + v);
    }

    @Test
    void disabledBorderDoesNotStop() {
        start("square 16", false, 0.5, -10.5);
        type("/elsewhere config border w enabled false");
        type("walk 20 0");
        assertAt(20.5, 64, -10.5, player());
        type("/elsewhere config border w enabled true");
        type("wait 20");
        assertAt(16.1, 64, -10.5, player()); // 4.4 deep is too deep for contact: pushed back inside
    }

    @Test
    void justOutsideTheBorderOnlyTheWayBackInIsOpen() {
        start("square 16", false, 18.5, 12.5);
        type("wait 20"); // 2.4 past the inset line counts as contact: left there
        assertAt(18.5, 64, 12.5, player());
        type("walk 2 0");
        assertAt(18.5, 64, 12.5, player());
        type("walk -4 0");
        assertAt(14.5, 64, 12.5, player());
    }

    @Test
    void wrapPutsThePlayerOnTheGroundOppositeAndTheServerAccepts() throws IOException {
        start("square 16", true, 0.5, 5.5);
        for (int x = -15; x <= -12; x++) type("place stone " + x + " 64 -5");
        type("walk 17 0");
        // The crossing at (16.5, 5.5) enters at its mirror through the centre, (-15.5, -4.5), 0.4 inside and on the
        // stone (y 65), then walks on what was left of the 17 blocks.
        assertAt(-13.7, 65, -4.5, player());
        type("wait 25");
        String traces = traces();
        assertTrue(traces.contains("accepted=true authoritative=-15.099900,65.000000,-4.500000 outcome=prediction matched; no correction"),
            traces);
    }

    @Test
    void rejectedWrapCorrectsTheClientToTheServer() throws IOException {
        start("square 16", true, 16.0, -5.5);
        // The server stops wrapping; the client learns of it only on its next tick, after its first step.
        type("/elsewhere config border w wrapping false");
        type("walk 1 0");
        assertAt(16.1, 64, -5.5, player());
        type("wait 25");
        String traces = traces();
        assertTrue(traces.contains("accepted=false authoritative=16.000000,64.000000,-5.500000 outcome=prediction mismatch; correction rebase"),
            traces);
    }

    @Test
    void periodicEnforcementWrapsOrPushesBack() {
        start("square 16", true, 0.5, 8.5);
        type("/tp Dev 30.5 64 8.5");
        type("wait 20");
        // nearest edge point (16.5, 8.5), mirrored through the centre to (-15.5, -7.5), entered 0.4 + 1.5 inside
        assertAt(-13.6, 64, -7.5, player());
        start("square 16", false, 0.5, -8.5);
        type("/summon minecraft:pig 19 64 -12");  // 3.55 past the inset: contact, left alone
        type("/summon minecraft:pig 40 64 -14");  // far out: brought back inside
        type("wait 20");
        String pigs = type("where minecraft:pig");
        assertTrue(pigs.contains("minecraft:pig 19.50 64.00 -11.50"), pigs);
        assertTrue(pigs.contains("minecraft:pig 15.95 64.00 -13.50"), pigs);
    }
}
