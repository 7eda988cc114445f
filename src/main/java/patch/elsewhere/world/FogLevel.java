package patch.elsewhere.world;

/**
 * DEFAULT keeps the vanilla fog; the others set the fog far plane in blocks. NONE is far enough
 * to hide no loaded terrain.
 */
public enum FogLevel {
    DEFAULT(1024.0F),
    NONE(1024.0F),
    LIGHT(192.0F),
    MEDIUM(96.0F),
    HEAVY(48.0F),
    DENSE(24.0F);

    private final float farDistance;

    FogLevel(float farDistance) {
        this.farDistance = farDistance;
    }

    public float farDistance() {
        return farDistance;
    }
}
