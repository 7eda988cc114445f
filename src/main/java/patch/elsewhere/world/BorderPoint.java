package patch.elsewhere.world;

/**
 * A polygon vertex, local to the border center and before rotation.
 */
public final class BorderPoint {
    public double x;
    public double z;

    public BorderPoint(double x, double z) {
        this.x = x;
        this.z = z;
    }
}
