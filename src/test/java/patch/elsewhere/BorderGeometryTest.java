/*
 * Checks the border geometry built from a BorderDefinition against values the test works out on
 * its own: brute-force distances for a turned rectangle and a thin ellipse, exit times, clamping,
 * the opposite-side entry point, lattice entries and the rejection of bad shapes. The geometry
 * helper fills every shape field from two numbers, so one call serves circle, square, rectangle,
 * ellipse and polygon. Every border is centred on (10, -5), and local undoes that centre and the
 * turn so that the expected values can be worked out unrotated.
 */
package patch.elsewhere;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import patch.elsewhere.border.BorderGeometry;
import patch.elsewhere.world.BorderDefinition;
import patch.elsewhere.world.BorderPoint;
import patch.elsewhere.world.BorderShape;

/** The border rules the movement, wrap and enforcement rest on, checked against independent computations. */
class BorderGeometryTest {
    /**
     * a goes into radius, halfWidth and radiusX, and b into halfHeight and radiusZ, so b is
     * ignored for circles and squares (passed as 0); polygon points are taken relative to the
     * centre, which is why the polygon expectations add 10 and -5.
     */
    private static BorderGeometry geometry(BorderShape shape, double a, double b, double rotation, BorderPoint... points) {
        BorderDefinition border = new BorderDefinition();
        border.shape = shape;
        border.centerX = 10;
        border.centerZ = -5;
        border.radius = a;
        border.halfWidth = border.radiusX = a;
        border.halfHeight = border.radiusZ = b;
        border.rotationDegrees = rotation;
        border.points = List.of(points);
        return border.geometry();
    }

    /** Local (unrotated) coordinates of a world point for a border centred on (10, -5) and turned by degrees. */
    private static double[] local(double x, double z, double degrees) {
        // Applies the inverse turn to the offset from the centre; for 90 degrees c = 0 and s = 1,
        // so the world point (11, -5) maps to local (0, -1).
        double c = Math.cos(Math.toRadians(degrees)), s = Math.sin(Math.toRadians(degrees));
        return new double[] {c * (x - 10) + s * (z + 5), -s * (x - 10) + c * (z + 5)};
    }

    @Test
    void turnedRectangleDistancesAndProjections() {
        BorderGeometry g = geometry(BorderShape.RECTANGLE, 12, 8, 30);
        // 21 by 21 points, 2.5 apart, covering the inside, the sides, the corners and well beyond.
        for (double x = -15; x <= 35; x += 2.5) {
            for (double z = -30; z <= 20; z += 2.5) {
                double[] p = local(x, z, 30);
                // Signed box distance: outside it is the distance past the box (local (15, 12)
                // gives excesses 3 and 4, so -5); inside it is the smallest margin to a side
                // (local (4, 6) gives min(8, 2) = 2).
                double ox = Math.max(Math.abs(p[0]) - 12, 0), oz = Math.max(Math.abs(p[1]) - 8, 0);
                double expected = ox > 0 || oz > 0 ? -Math.hypot(ox, oz) : Math.min(12 - Math.abs(p[0]), 8 - Math.abs(p[1]));
                assertEquals(expected, g.signedDistanceInside(x, z), 1e-9, x + ", " + z);
                // contains with inset 0.4 must hold exactly when the clearance reaches 0.4.
                assertEquals(expected >= 0.4, g.contains(x, z, 0.4), x + ", " + z);
                BorderGeometry.BoundaryProjection b = g.nearestBoundary(x, z);
                // The projection must lie on the outline at the point's own distance.
                assertEquals(0, g.signedDistanceInside(b.x(), b.z()), 1e-9);
                assertEquals(Math.abs(expected), b.distance(), 1e-9);
                // the normal points outward: stepping along it loses clearance
                assertTrue(g.signedDistanceInside(b.x() + b.normalX() * 0.01, b.z() + b.normalZ() * 0.01) < 0);
            }
        }
    }

    @Test
    void ellipseDistanceIsTheNearestOutlinePoint() {
        BorderGeometry g = geometry(BorderShape.ELLIPSE, 40, 8, 0);
        // Points inside near the long flat side, outside beyond the end and the side, and the
        // centre itself, whose nearest outline points lie 8 away along z.
        double[][] points = {{10 + 30, -5 + 0.5}, {10 + 5, -5 + 1}, {10, -5 + 3}, {10 + 39, -5 + 7}, {10 - 45, -5 - 9}, {10, -5}};
        for (double[] p : points) {
            double best = Double.MAX_VALUE;
            // The nearest outline point is found by sampling; the 1e-4 tolerance absorbs the
            // sampling step.
            for (int i = 0; i < 400_000; i++) {
                double t = 2 * Math.PI * i / 400_000;
                best = Math.min(best, Math.hypot(10 + 40 * Math.cos(t) - p[0], -5 + 8 * Math.sin(t) - p[1]));
            }
            double[] q = local(p[0], p[1], 0);
            // Inside or outside comes from the implicit equation, with 1600 = 40² and 64 = 8².
            boolean inside = q[0] * q[0] / 1600 + q[1] * q[1] / 64 <= 1;
            assertEquals(inside ? best : -best, g.signedDistanceInside(p[0], p[1]), 1e-4, p[0] + ", " + p[1]);
        }
    }

    @Test
    void firstExitAndClampInside() {
        // Half size 16 about x = 10 puts the east side at x = 26.
        BorderGeometry square = geometry(BorderShape.SQUARE, 16, 0, 0);
        // from the centre 20 blocks east: the inset line x = 26 - 0.4 is met after 15.6 of the 20 blocks
        BorderGeometry.ExitContact exit = square.firstExit(10, -5, 20, 0, 0.4).orElseThrow();
        // time is a fraction of the move: 15.6 / 20 = 0.78.
        assertEquals(15.6 / 20, exit.time(), 1e-6);
        assertEquals(1, exit.normalX(), 1e-9);
        // A 15-block move ends at x = 25, short of the inset line at 25.6, so there is no exit.
        assertTrue(square.firstExit(10, -5, 15, 0, 0.4).isEmpty());
        BorderGeometry ellipse = geometry(BorderShape.ELLIPSE, 20, 10, 70);
        for (double[] p : new double[][] {{60, 40}, {-30, -5}, {10, 30}, {31, -4}}) {
            BorderGeometry.Point c = ellipse.clampInside(p[0], p[1], 0.55);
            assertTrue(ellipse.contains(c.x(), c.z(), 0.55), c.toString());
        }
    }

    @Test
    void oppositeEntryMirrorsThroughTheCentreOrGoesHalfTheOutlineAlong() {
        BorderGeometry circle = geometry(BorderShape.CIRCLE, 16, 0, 0);
        // Leaving the east point (26, -5) eastward enters at the mirror point (-6, -5), moved
        // inward by 0.4 + 1.5 = 1.9 to x = -4.1.
        BorderGeometry.Point entry = circle.oppositeEntry(10 + 16, -5, 1, 0, 0.4, 1.5).orElseThrow();
        assertEquals(10 - 16 + 1.9, entry.x(), 1e-6);
        assertEquals(-5, entry.z(), 1e-6);
        // an L-shaped polygon (perimeter 128): from 20 along its bottom edge, 64 further along the outline
        BorderGeometry l = geometry(BorderShape.POLYGON, 0, 0, 0, new BorderPoint(0, 0), new BorderPoint(32, 0),
            new BorderPoint(32, 16), new BorderPoint(16, 16), new BorderPoint(16, 32), new BorderPoint(0, 32));
        // (30, -5) is local (20, 0) on the bottom edge, and the move points outward along -z.
        entry = l.oppositeEntry(10 + 20, -5, 0, -1, 0.4, 1.5).orElseThrow();
        // 12 along x = 32, 16 along z = 16, 16 along x = 16, then 4 along z = 32: (12, 32), entered 1.9 inward
        assertEquals(10 + 12, entry.x(), 1e-6);
        assertEquals(-5 + 32 - 1.9, entry.z(), 1e-6);
        assertEquals(1.9, l.signedDistanceInside(entry.x(), entry.z()), 1e-6);
    }

    @Test
    void latticeEntriesKeepTheBlockPhaseAndTheClearance() {
        BorderGeometry square = geometry(BorderShape.SQUARE, 16, 0, 0);
        // The fractional parts 0.7 and 0.8 come from 25.7 and -3.2 (floor -4); the hint (-1.1,
        // 3.9) is nearest to (-1.3, 3.8) among points with that phase.
        List<BorderGeometry.Point> entries = square.latticeEntriesNear(25.7, -3.2, new BorderGeometry.Point(-1.1, 3.9), 0.4, 1.5);
        assertEquals(-1.3, entries.get(0).x(), 1e-9);
        assertEquals(3.8, entries.get(0).z(), 1e-9);
        for (BorderGeometry.Point p : entries) {
            assertEquals(0.7, p.x() - Math.floor(p.x()), 1e-9);
            assertEquals(0.8, p.z() - Math.floor(p.z()), 1e-9);
            // 1.9 is the inset 0.4 plus the 1.5 step inward.
            assertTrue(square.contains(p.x(), p.z(), 1.9));
        }
    }

    @Test
    void invalidShapesDoNotCompile() {
        // A circle of radius 7.9 is refused, while 16 is accepted elsewhere.
        assertThrows(IllegalArgumentException.class, () -> geometry(BorderShape.CIRCLE, 7.9, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> geometry(BorderShape.ELLIPSE, 20, Double.NaN, 0));
        // Its edges (40, 0)-(10, 20) and (30, 20)-(0, 0) cross each other.
        assertThrows(IllegalArgumentException.class, () -> geometry(BorderShape.POLYGON, 0, 0, 0,
            new BorderPoint(0, 0), new BorderPoint(40, 0), new BorderPoint(10, 20), new BorderPoint(30, 20)));
        assertThrows(IllegalArgumentException.class, () -> geometry(BorderShape.POLYGON, 0, 0, 0,
            new BorderPoint(0, 0), new BorderPoint(40, 0), new BorderPoint(40, 10)));
        // a closed list (last point repeats the first), in either winding, is one polygon
        assertDoesNotThrow(() -> geometry(BorderShape.POLYGON, 0, 0, 0, new BorderPoint(0, 0), new BorderPoint(0, 20),
            new BorderPoint(20, 20), new BorderPoint(20, 0), new BorderPoint(0, 0)));
    }
}
