/*
 * Hunger modes a world's gameplay policy selects; ISOLATED by default.
 */
package patch.elsewhere.world;

public enum DreamHungerMode {
    LIVE,
    COPY,
    ISOLATED,
    PERSISTENT,
    DISABLED
}
