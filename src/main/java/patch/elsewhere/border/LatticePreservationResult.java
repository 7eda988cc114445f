/*
 * Records whether preserving the wrapped entity's grid phase was requested and whether the final
 * destination kept it, and merges the results of several steps.
 */
package patch.elsewhere.border;

/** Final result of trying to preserve the wrapped entity's integer grid phase. */
public enum LatticePreservationResult {
    NOT_REQUESTED(false, false),
    APPLIED(true, true),
    /**
     * Both fallbacks mean preservation was requested but not achieved.
     */
    FALLBACK_NO_CLEARANCE(true, false),
    FALLBACK_COLLISION(true, false);

    private final boolean requested;
    private final boolean applied;

    LatticePreservationResult(boolean requested, boolean applied) {
        this.requested = requested;
        this.applied = applied;
    }

    public boolean requested() {
        return this.requested;
    }

    /** Whether the final destination still represents the source grid phase. */
    public boolean applied() {
        return this.applied;
    }

    /**
     * NOT_REQUESTED and null act as identity, and otherwise the worse outcome wins:
     * FALLBACK_COLLISION over FALLBACK_NO_CLEARANCE over APPLIED. For example, APPLIED combined
     * with FALLBACK_NO_CLEARANCE gives FALLBACK_NO_CLEARANCE.
     */
    public LatticePreservationResult combine(LatticePreservationResult other) {
        if (other == null || other == NOT_REQUESTED) {
            return this;
        }
        if (this == NOT_REQUESTED) {
            return other;
        }
        if (this == FALLBACK_COLLISION || other == FALLBACK_COLLISION) {
            return FALLBACK_COLLISION;
        }
        if (this == FALLBACK_NO_CLEARANCE || other == FALLBACK_NO_CLEARANCE) {
            return FALLBACK_NO_CLEARANCE;
        }
        return APPLIED;
    }
}
