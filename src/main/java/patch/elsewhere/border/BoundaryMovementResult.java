/*
 * Holds one entity's horizontal movement after the solid or wrapping boundary is applied, and the
 * canonical constructor enforces which fields may appear together. The three factories build the
 * no-change, clipped and wrapped forms, each with sequence zero, and withWrapSequence then tags a
 * wrapped result with a positive sequence. A wrapped result always has a relocation, and it needs
 * a whole-block X/Z topology translation when lattice preservation was applied. Any other result
 * has no relocation, zero translation and the NOT_REQUESTED lattice state.
 */
package patch.elsewhere.border;

import net.minecraft.world.phys.Vec3;

/**
 * Horizontal movement result for the selected boundary behavior.
 *
 * <p>Solid borders populate collision only. Wrapping borders carry a relocation
 * and the topology translation used to shift the entity's previous-position
 * history.</p>
 */
public record BoundaryMovementResult(
        Vec3 movement,
        BoundaryCollisionResult collision,
        Vec3 relocation,
        Vec3 topologyTranslation,
        LatticePreservationResult latticePreservation,
        boolean wrapped,
        int wrapSequence
) {
    public BoundaryMovementResult(
            Vec3 movement,
            BoundaryCollisionResult collision,
            Vec3 relocation,
            Vec3 topologyTranslation,
            LatticePreservationResult latticePreservation,
            boolean wrapped,
            int wrapSequence
    ) {
        if (movement == null) {
            throw new IllegalArgumentException("Movement cannot be null");
        }
        if (collision == null) {
            throw new IllegalArgumentException("Collision result cannot be null");
        }
        if (topologyTranslation == null) {
            throw new IllegalArgumentException("Topology translation cannot be null");
        }
        if (latticePreservation == null) {
            throw new IllegalArgumentException(
                    "Lattice result cannot be null");
        }
        // This runs before the wrapped-only tests, so not even a wrapped result can carry a NaN or
        // infinite translation into the previous-position history.
        if (!finite(topologyTranslation)) {
            throw new IllegalArgumentException(
                    "Topology translation must be finite");
        }
        if (wrapped && relocation == null) {
            throw new IllegalArgumentException(
                    "Wrapped movement requires a relocation");
        }
        if (!wrapped && relocation != null) {
            throw new IllegalArgumentException(
                    "Only wrapped movement may carry a relocation");
        }
        // A non-wrapped result needs m_82556_ of exactly zero here, so even a tiny leftover
        // translation is rejected.
        if (!wrapped && topologyTranslation.m_82556_() > 0.0) {
            throw new IllegalArgumentException(
                    "Only wrapped movement may carry a topology translation");
        }
        if (!wrapped && latticePreservation
                != LatticePreservationResult.NOT_REQUESTED) {
            throw new IllegalArgumentException(
                    "Only wrapped movement may carry a lattice-preservation result");
        }
        // Only X and Z are tested, so the Y part may be fractional. Example: (16.0000004, 0.75,
        // -32) passes, while (15.5, 0, 0) throws.
        if (latticePreservation.applied()
                && !wholeBlockTopology(topologyTranslation)) {
            throw new IllegalArgumentException(
                    "An applied lattice wrap requires whole-block X/Z topology translation");
        }
        // Zero is the untagged sequence that every factory produces, negatives are always
        // rejected, and only wrapped results may go above zero.
        if (wrapSequence < 0 || !wrapped && wrapSequence != 0) {
            throw new IllegalArgumentException(
                    "Only wrapped movement may carry a positive sequence");
        }
        this.movement = movement;
        this.collision = collision;
        this.relocation = relocation;
        this.topologyTranslation = topologyTranslation;
        this.latticePreservation = latticePreservation;
        this.wrapped = wrapped;
        this.wrapSequence = wrapSequence;
    }

    public static BoundaryMovementResult unchanged(Vec3 movement) {
        return new BoundaryMovementResult(
                movement, BoundaryCollisionResult.unchanged(movement),
                null, Vec3.f_82478_, LatticePreservationResult.NOT_REQUESTED, false, 0);
    }

    /**
     * The movement is taken from the collision result so the two always agree, and the collision
     * itself may still be unclipped when nothing was hit.
     */
    public static BoundaryMovementResult clipped(
            BoundaryCollisionResult collision
    ) {
        return new BoundaryMovementResult(
                collision.movement(), collision, null, Vec3.f_82478_,
                LatticePreservationResult.NOT_REQUESTED, false, 0);
    }

    /**
     * The collision part mirrors the post-wrap movement and is never clipped, and the sequence
     * stays zero until withWrapSequence is called.
     */
    public static BoundaryMovementResult wrapped(
            Vec3 movement, Vec3 relocation, Vec3 topologyTranslation,
            LatticePreservationResult latticePreservation
    ) {
        return new BoundaryMovementResult(
                movement, BoundaryCollisionResult.unchanged(movement),
                relocation, topologyTranslation, latticePreservation, true, 0);
    }

    /**
     * Returns a copy of this wrapped result tagged with the given positive sequence.
     */
    public BoundaryMovementResult withWrapSequence(int sequence) {
        // Zero is rejected as well as non-wrapped results, so a tagged result can always be told
        // apart from the default.
        if (!wrapped || sequence <= 0) {
            throw new IllegalArgumentException(
                    "A positive sequence requires wrapped movement");
        }
        return new BoundaryMovementResult(movement, collision, relocation,
                topologyTranslation, latticePreservation, true, sequence);
    }

    /**
     * Each of X and Z may sit up to 1e-6 from the integer that Math.rint picks, which allows for
     * drift from summing several wrap deltas.
     */
    private static boolean wholeBlockTopology(Vec3 value) {
        return Math.abs(value.f_82479_ - Math.rint(value.f_82479_)) <= 0.000001
                && Math.abs(value.f_82481_ - Math.rint(value.f_82481_)) <= 0.000001;
    }

    private static boolean finite(Vec3 value) {
        return Double.isFinite(value.f_82479_)
                && Double.isFinite(value.f_82480_)
                && Double.isFinite(value.f_82481_);
    }
}
