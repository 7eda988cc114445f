/*
 * Unit-length outward horizontal direction: the compact constructor rejects non-finite or
 * near-zero input and rescales everything else, so (3, 4) becomes (0.6, 0.8).
 */
package patch.elsewhere.border;

/**
 * Outward horizontal normal from a dream-border exit contact.
 */
public record BoundaryNormal(double x, double z) {
    public BoundaryNormal {
        if (!Double.isFinite(x) || !Double.isFinite(z)) {
            throw new IllegalArgumentException("Boundary normal must be finite");
        }

        double length = Math.hypot(x, z);
        if (length <= 1.0e-12) {
            throw new IllegalArgumentException("Boundary normal cannot be zero");
        }

        x /= length;
        z /= length;
    }
}
