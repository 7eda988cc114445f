/*
 * Resolves one entity's horizontal move against the border, either clipping it at a solid wall or
 * wrapping it to the opposite side. For wrapping, resolve first builds a WrapPlan by simulating
 * the move through up to eight exits, each followed by a terrain-snapped entry point, and then
 * tests every swept segment and destination box for block collisions. If the plan fails or any box
 * is blocked, it falls back to DreamBoundaryCollisionSolver.clip. applyRelocation takes such a
 * target and translation, moves the entity, and shifts its previous-position history by the same
 * translation.
 */
package patch.elsewhere.border;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import patch.elsewhere.world.BorderDefinition;

/**
 * Adapts transactional boundary geometry to one entity movement step.
 */
public final class DreamBoundaryMovementSolver {
    private static final double MOVEMENT_EPSILON = 1.0e-10;
    private static final double WRAP_CONTACT_PADDING = 0.0001;
    /**
     * A move that reaches a ninth exit is abandoned as a wrap rather than cut short.
     */
    private static final int MAX_WRAPS_PER_MOVE = 8;

    private DreamBoundaryMovementSolver() {
    }

    public static BoundaryMovementResult resolve(Entity entity,
            BorderDefinition boundary, boolean wrapping, Vec3 requestedMovement) {
        // This overload turns lattice preservation off.
        return resolve(entity, boundary, wrapping, false, requestedMovement);
    }

    public static BoundaryMovementResult resolve(Entity entity,
            BorderDefinition boundary, boolean wrapping,
            boolean latticePreservation,
            Vec3 requestedMovement) {
        // Disabled borders and non-finite movement are returned unchanged before any geometry is
        // read.
        if (!boundary.enabled || !finite(requestedMovement)) {
            return BoundaryMovementResult.unchanged(requestedMovement);
        }

        if (!wrapping) {
            return BoundaryMovementResult.clipped(
                    DreamBoundaryCollisionSolver.clip(entity, boundary, requestedMovement));
        }

        Optional<WrapPlan> maybePlan = wrap(
                entity, boundary, latticePreservation, requestedMovement);
        // An empty plan covers invalid geometry, a start outside the inset region, a move with no
        // exit, too many wraps, no opposite entry, and no terrain height.
        if (maybePlan.isEmpty()) {
            BorderGeometry geometry;
            try {
                geometry = boundary.geometry();
            } catch (IllegalArgumentException invalid) {
                return BoundaryMovementResult.unchanged(requestedMovement);
            }
            // Without a wrap, clip only when the move would actually cross the boundary.
            boolean crossing = geometry.firstExit(
                    entity.m_20185_(), entity.m_20189_(), requestedMovement.f_82479_,
                    requestedMovement.f_82481_,
                    DreamBoundaryCollisionSolver.entityInset(entity)).isPresent();
            return crossing
                    ? BoundaryMovementResult.clipped(
                            DreamBoundaryCollisionSolver.clip(
                                    entity, boundary, requestedMovement))
                    : BoundaryMovementResult.unchanged(requestedMovement);
        }

        WrapPlan plan = maybePlan.get();
        // Boxes are tested in simulation order: each swept segment before an exit, then the
        // relocated box at each entry.
        for (AABB collisionBox : plan.collisionChecks()) {
            // Any blocked segment or destination cancels the whole wrap and falls
            // back to clipping.
            if (!entity.m_9236_().m_45756_(entity, collisionBox)) {
                return BoundaryMovementResult.clipped(
                        DreamBoundaryCollisionSolver.clip(entity, boundary, requestedMovement));
            }
        }
        // The movement passed on is only the part left after the last entry, not the full request.
        return BoundaryMovementResult.wrapped(
                plan.remainingMovement(), plan.relocation(),
                plan.topologyTranslation(), plan.latticePreservation());
    }

    /** Uses the direct displacement to the target as the topology translation. */
    public static void applyRelocation(Entity entity, Vec3 target) {
        // Example: an entity at (10, 64, 0) with target (-10, 65, 0) uses the translation (-20, 1,
        // 0).
        applyRelocation(entity, target, target.m_82546_(entity.m_20182_()));
    }

    /**
     * Applies a boundary transport using the supplied topology delta.
     *
     * <p>{@code target} is the post-transport coordinate, while
     * {@code topologyTranslation} also shifts the entity's previous-position
     * history.</p>
     */
    public static void applyRelocation(Entity entity, Vec3 target, Vec3 topologyTranslation) {
        if (topologyTranslation == null) {
            throw new IllegalArgumentException("Topology translation cannot be null");
        }

        // Preserve velocity, fall distance and the impulse flag across the transport.
        Vec3 velocity = entity.m_20184_();
        float fallDistance = entity.f_19789_;
        boolean authoritativeMovement = entity.f_19812_;

        // The history is computed from the old fields before m_6034_ and assigned after it, so the
        // final values are the old history plus the translation whatever m_6034_ changes.
        double previousX = entity.f_19854_ + topologyTranslation.f_82479_;
        double previousY = entity.f_19855_ + topologyTranslation.f_82480_;
        double previousZ = entity.f_19856_ + topologyTranslation.f_82481_;
        double lastX = entity.f_19790_ + topologyTranslation.f_82479_;
        double lastY = entity.f_19791_ + topologyTranslation.f_82480_;
        double lastZ = entity.f_19792_ + topologyTranslation.f_82481_;

        entity.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
        entity.f_19854_ = previousX;
        entity.f_19855_ = previousY;
        entity.f_19856_ = previousZ;
        entity.f_19790_ = lastX;
        entity.f_19791_ = lastY;
        entity.f_19792_ = lastZ;
        // Velocity and fall distance are restored from the values saved before the move.
        entity.m_20256_(velocity);
        entity.f_19789_ = fallDistance;
        if (entity instanceof ServerPlayer) {
            // Players keep their previous impulse flag; other entities are marked as moved.
            entity.f_19812_ = authoritativeMovement;
        } else {
            entity.f_19812_ = true;
        }
    }

    /**
     * Simulates the wrapping move without touching the entity. It returns the final relocation,
     * the remaining movement, the summed topology translation, the lattice outcome and every box
     * that must be free of collisions; empty means no wrap is possible.
     */
    private static Optional<WrapPlan> wrap(Entity entity,
            BorderDefinition boundary, boolean latticePreservation,
            Vec3 requestedMovement) {
        BorderGeometry geometry;
        try {
            geometry = boundary.geometry();
        } catch (IllegalArgumentException invalid) {
            return Optional.empty();
        }
        double inset = DreamBoundaryCollisionSolver.entityInset(entity);
        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();
        // Wrapping is planned only from inside the inset region, and an entity already outside
        // goes to the clipping path in resolve.
        if (!geometry.contains(x, z, inset)) {
            return Optional.empty();
        }

        double remainingX = requestedMovement.f_82479_;
        double remainingZ = requestedMovement.f_82481_;
        AABB simulatedBox = entity.m_20191_();
        List<AABB> collisionChecks = new ArrayList<>();
        Vec3 relocation = null;
        double topologyX = 0.0;
        double topologyY = 0.0;
        double topologyZ = 0.0;
        int wraps = 0;
        // The state starts as APPLIED when requested, and each lattice fallback below is merged
        // into it with combine.
        LatticePreservationResult latticeResult = latticePreservation
                ? LatticePreservationResult.APPLIED
                : LatticePreservationResult.NOT_REQUESTED;

        while (Math.hypot(remainingX, remainingZ) > MOVEMENT_EPSILON) {
            Optional<BorderGeometry.ExitContact> exit = geometry.firstExit(
                    x, z, remainingX, remainingZ, inset);
            if (exit.isEmpty()) {
                break;
            }
            // The count is checked after an exit is found, so eight wraps are allowed and a ninth
            // exit abandons the whole plan.
            if (wraps++ >= MAX_WRAPS_PER_MOVE) {
                return Optional.empty();
            }

            BorderGeometry.ExitContact contact = exit.get();
            double fraction = Math.max(0.0, Math.min(1.0, contact.time()));
            double segmentX = remainingX * fraction;
            double segmentZ = remainingZ * fraction;
            // The swept box for the segment is recorded, and then the simulated box moves up to
            // the contact point.
            collisionChecks.add(simulatedBox.m_82363_(segmentX, 0.0, segmentZ));
            simulatedBox = simulatedBox.m_82386_(segmentX, 0.0, segmentZ);
            x += segmentX;
            z += segmentZ;

            // The entry is searched from the contact's own coordinates, using the full remaining
            // direction.
            Optional<BorderGeometry.Point> destination = geometry.oppositeEntry(
                    contact.x(), contact.z(), remainingX, remainingZ,
                    inset, WRAP_CONTACT_PADDING);
            if (destination.isEmpty()) {
                return Optional.empty();
            }
            BorderGeometry.Point entryContact = destination.get();
            OptionalDouble destinationY = OptionalDouble.empty();
            // With lattice preservation, the first lattice candidate that has a terrain height
            // replaces the plain entry. If there are no candidates, or none of them fits, a
            // fallback is recorded and the plain entry is kept.
            if (latticePreservation) {
                List<BorderGeometry.Point> phaseCandidates =
                        geometry.latticeEntriesNear(
                                x, z, entryContact, inset, WRAP_CONTACT_PADDING);
                if (phaseCandidates.isEmpty()) {
                    latticeResult = latticeResult.combine(
                            LatticePreservationResult.FALLBACK_NO_CLEARANCE);
                } else {
                    boolean collisionFree = false;
                    for (BorderGeometry.Point candidate : phaseCandidates) {
                        OptionalDouble candidateY =
                                DreamBoundaryHeightResolver.terrainSnapY(
                                        entity, candidate.x(), candidate.z());
                        if (candidateY.isPresent()) {
                            entryContact = candidate;
                            destinationY = candidateY;
                            collisionFree = true;
                            break;
                        }
                    }
                    if (!collisionFree) {
                        latticeResult = latticeResult.combine(
                                LatticePreservationResult.FALLBACK_COLLISION);
                    }
                }
            }
            // The plain entry gets its own terrain snap when lattice preservation is off or
            // failed, and finding no height at all abandons the wrap.
            if (destinationY.isEmpty()) {
                destinationY = DreamBoundaryHeightResolver.terrainSnapY(
                        entity, entryContact.x(), entryContact.z());
            }
            if (destinationY.isEmpty()) {
                return Optional.empty();
            }

            // Relocation is measured from the contact position and the current Y, so the topology
            // sum includes each height change. The simulated box moves by the same delta and is
            // checked at the destination.
            double relocationX = entryContact.x() - x;
            double relocationY = destinationY.getAsDouble() - y;
            double relocationZ = entryContact.z() - z;
            topologyX += relocationX;
            topologyY += relocationY;
            topologyZ += relocationZ;
            simulatedBox = simulatedBox.m_82386_(relocationX, relocationY, relocationZ);
            collisionChecks.add(simulatedBox);
            x = entryContact.x();
            y = destinationY.getAsDouble();
            z = entryContact.z();
            relocation = new Vec3(x, y, z);

            // Only the unused part of the move carries on from the entry. Example: remaining (10,
            // 0) with contact time 0.3 gives a segment of (3, 0), and (7, 0) is left after the
            // wrap.
            double remainingFraction = 1.0 - fraction;
            remainingX *= remainingFraction;
            remainingZ *= remainingFraction;
        }

        // A move that never reached an exit gives no plan, which leaves resolve to choose between
        // clipping and passing the move through.
        if (relocation == null) {
            return Optional.empty();
        }
        // The remaining movement keeps the request's Y unchanged, and the check list is stored as
        // an unmodifiable copy.
        return Optional.of(new WrapPlan(relocation, new Vec3(
                remainingX, requestedMovement.f_82480_, remainingZ),
                new Vec3(topologyX, topologyY, topologyZ),
                latticeResult, List.copyOf(collisionChecks)));
    }

    private static boolean finite(Vec3 movement) {
        return Double.isFinite(movement.f_82479_)
                && Double.isFinite(movement.f_82480_)
                && Double.isFinite(movement.f_82481_);
    }

    private record WrapPlan(
            Vec3 relocation,
            Vec3 remainingMovement,
            Vec3 topologyTranslation,
            LatticePreservationResult latticePreservation,
            List<AABB> collisionChecks
    ) {
    }
}
