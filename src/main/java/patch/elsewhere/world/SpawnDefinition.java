package patch.elsewhere.world;

/**
 * The dream entry point; a world without one in JSON gets this default above the origin.
 */
public final class SpawnDefinition {
    public double x = 0.5D;
    public double y = 64.0D;
    public double z = 0.5D;
    public float yaw;
    public float pitch;
}
