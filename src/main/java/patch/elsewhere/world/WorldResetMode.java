/*
 * Names the two reset policies a world definition can pick, where PERSIST is WorldDefinition's
 * default.
 */
package patch.elsewhere.world;

public enum WorldResetMode {
    PERSIST,
    RESET_WHEN_EMPTY
}
