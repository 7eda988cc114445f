package patch.elsewhere.border;

import net.minecraft.world.phys.Vec3;

import patch.elsewhere.world.BorderDefinition;

/**
 * Geometry-agnostic helpers for resolving dream-border collision and wrapping.
 */
public final class BorderMath {
    private BorderMath() {
    }

    /**
     * Returns whether a horizontal point and radius fit inside the current geometry.
     */
    public static boolean contains(BorderDefinition border, double x, double z, double radius) {
        // A disabled border contains every point, so callers need not check enabled first.
        return !border.enabled || border.geometry().contains(x, z, radius);
    }

    /**
     * Returns signed clearance to the current geometry boundary.
     */
    public static double signedDistanceInside(BorderDefinition border, double x, double z) {
        // Infinite clearance for a disabled border keeps any clearance-below-threshold test false.
        return border.enabled ? border.geometry().signedDistanceInside(x, z)
                : Double.POSITIVE_INFINITY;
    }

    /**
     * Projects a position back inside the current geometry, preserving original Y.
     */
    public static Vec3 clampInside(BorderDefinition border, Vec3 position, double radius) {
        // Positions that already fit are returned as the same instance. Only positions that do not
        // fit reach the geometry clamp.
        if (!border.enabled || contains(border, position.f_82479_, position.f_82481_, radius)) {
            return position;
        }

        BorderGeometry.Point clamped = border.geometry().clampInside(
                position.f_82479_, position.f_82481_, radius);
        return new Vec3(clamped.x(), position.f_82480_, clamped.z());
    }
}
