/*
 * Inventory modes a world's gameplay policy selects; ISOLATED by default.
 */
package patch.elsewhere.world;

public enum DreamInventoryMode {
    LIVE,
    COPY,
    ISOLATED,
    PERSISTENT
}
