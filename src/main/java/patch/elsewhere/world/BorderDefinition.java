package patch.elsewhere.world;

import java.util.ArrayList;
import java.util.List;

import patch.elsewhere.border.BorderGeometry;

/**
 * A new border is a disabled 64-block square, so enabling it alone already gives a valid shape.
 */
public final class BorderDefinition {
    public boolean enabled = false;
    public boolean closeInFog = false;
    public BorderShape shape = BorderShape.SQUARE;
    public double centerX;
    public double centerZ;
    public double radius = 64.0D;
    public double halfWidth = 64.0D;
    public double halfHeight = 64.0D;
    public double radiusX = 64.0D;
    public double radiusZ = 64.0D;
    public double rotationDegrees;
    public List<BorderPoint> points = new ArrayList<>();
    /**
     * Compiled lazily and never written to JSON. Edits to center, shape, size, rotation or points
     * must call invalidateGeometry.
     */
    private transient volatile BorderGeometry geometry;

    /**
     * Throws IllegalArgumentException when the definition does not compile; a failure is not
     * cached.
     */
    public BorderGeometry geometry() {
        BorderGeometry compiled = geometry;
        if (compiled == null) {
            compiled = BorderGeometry.compile(this);
            geometry = compiled;
        }
        return compiled;
    }

    public void invalidateGeometry() {
        geometry = null;
    }
}
