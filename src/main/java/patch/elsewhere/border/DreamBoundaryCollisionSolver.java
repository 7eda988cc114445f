/*
 * Clips one horizontal entity move against the enabled border geometry, treating the entity as a
 * disc whose radius comes from entityInset. clip walks the move from the entity's position through
 * successive exit contacts, removes the outward component at each wall so the entity slides along
 * it, and returns the allowed movement together with the contact normals. finishCollision works
 * from that result: it sets entity flags and removes outward velocity along the same normals.
 */
package patch.elsewhere.border;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.phys.Vec3;

import patch.elsewhere.world.BorderDefinition;

/**
 * Adapts the validated exact dream-boundary geometry to entity movement.
 */
public final class DreamBoundaryCollisionSolver {
    private static final double MIN_ENTITY_INSET = 0.35;
    private static final double ENTITY_PADDING = 0.1;
    private static final double MOVEMENT_EPSILON = 1.0e-10;
    private static final double CONTACT_PADDING = 0.000001;
    /**
     * Caps the slide loop so it always ends, and any movement left after twelve contacts is
     * dropped.
     */
    private static final int MAX_CONTACTS_PER_MOVE = 12;

    private DreamBoundaryCollisionSolver() {
    }

    public static BoundaryCollisionResult clip(Entity entity,
            BorderDefinition boundary, Vec3 requestedMovement) {
        if (!boundary.enabled || !finite(requestedMovement)) {
            return BoundaryCollisionResult.unchanged(requestedMovement);
        }

        // Geometry that fails validation with IllegalArgumentException leaves the movement
        // untouched instead of blocking it.
        BorderGeometry geometry;
        try {
            geometry = boundary.geometry();
        } catch (IllegalArgumentException invalid) {
            return BoundaryCollisionResult.unchanged(requestedMovement);
        }

        double inset = entityInset(entity);
        double sourceX = entity.m_20185_();
        double sourceZ = entity.m_20189_();
        double x = sourceX;
        double z = sourceZ;
        double remainingX = requestedMovement.f_82479_;
        double remainingZ = requestedMovement.f_82481_;
        double allowedX = 0.0;
        double allowedZ = 0.0;
        List<BoundaryNormal> normals = new ArrayList<>();

        // An entity already outside the inset region is handled on its own. A move that raises its
        // clearance by more than 1e-7 passes freely so it can walk back in; otherwise only the
        // outward part along the nearest boundary normal is removed. Example: movement X/Z (1,
        // 0.5) against normal (1, 0) leaves (0, 0.5).
        if (!geometry.contains(x, z, inset)) {
            double startClearance =
                    geometry.signedDistanceInside(x, z) - inset;
            double endClearance = geometry.signedDistanceInside(
                    x + remainingX, z + remainingZ) - inset;
            if (endClearance > startClearance + 0.0000001) {
                return BoundaryCollisionResult.unchanged(requestedMovement);
            }

            BorderGeometry.BoundaryProjection boundaryProjection =
                    geometry.nearestBoundary(x, z);
            double normalSpeed = remainingX * boundaryProjection.normalX()
                    + remainingZ * boundaryProjection.normalZ();
            // Motion that runs along the nearest normal's wall or points inward is not resisted.
            if (normalSpeed <= MOVEMENT_EPSILON) {
                return BoundaryCollisionResult.unchanged(requestedMovement);
            }
            remainingX -= normalSpeed * boundaryProjection.normalX();
            remainingZ -= normalSpeed * boundaryProjection.normalZ();
            normals.add(new BoundaryNormal(
                    boundaryProjection.normalX(), boundaryProjection.normalZ()));
            return changedOrUnchanged(requestedMovement, new Vec3(remainingX,
                    requestedMovement.f_82480_, remainingZ), normals);
        }

        // Each pass uses up the movement as far as the next exit contact and slides the rest along
        // the wall. The loop stops on a free path, on a negligible leftover, or after twelve
        // contacts.
        for (int contact = 0;
                contact < MAX_CONTACTS_PER_MOVE
                        && Math.hypot(remainingX, remainingZ) > MOVEMENT_EPSILON;
                contact++) {
            Optional<BorderGeometry.ExitContact> exit = geometry.firstExit(
                    x, z, remainingX, remainingZ, inset);
            if (exit.isEmpty()) {
                allowedX += remainingX;
                allowedZ += remainingZ;
                remainingX = 0.0;
                remainingZ = 0.0;
                break;
            }

            BorderGeometry.ExitContact boundaryContact = exit.get();
            // Clamping to [0, 1] stops a contact time outside the move from overshooting the
            // segment or reversing it.
            double fraction = Math.max(0.0, Math.min(1.0, boundaryContact.time()));
            double segmentX = remainingX * fraction;
            double segmentZ = remainingZ * fraction;
            allowedX += segmentX;
            allowedZ += segmentZ;
            x += segmentX;
            z += segmentZ;

            double afterX = remainingX * (1.0 - fraction);
            double afterZ = remainingZ * (1.0 - fraction);
            // Example: remaining (2, 1), contact time 0.5 and normal (1, 0) allow a segment of (1,
            // 0.5), and the post-contact (1, 0.5) has normalSpeed 1, which leaves (0, 0.5) to
            // slide along Z. Post-contact motion that points inward is kept as it is.
            double normalSpeed = afterX * boundaryContact.normalX()
                    + afterZ * boundaryContact.normalZ();
            if (normalSpeed > 0.0) {
                afterX -= normalSpeed * boundaryContact.normalX();
                afterZ -= normalSpeed * boundaryContact.normalZ();
            }
            addNormal(normals, boundaryContact.normalX(),
                    boundaryContact.normalZ());

            if (Math.hypot(afterX, afterZ) <= MOVEMENT_EPSILON) {
                remainingX = 0.0;
                remainingZ = 0.0;
                break;
            }

            // Step back off the wall so the next contact search does not start
            // inside the barrier.
            x -= boundaryContact.normalX() * CONTACT_PADDING;
            z -= boundaryContact.normalZ() * CONTACT_PADDING;
            // allowed is moved by the same inward padding so it keeps matching the simulated
            // position.
            allowedX -= boundaryContact.normalX() * CONTACT_PADDING;
            allowedZ -= boundaryContact.normalZ() * CONTACT_PADDING;
            remainingX = afterX;
            remainingZ = afterZ;
        }

        // Movement still left after the contact cap is not allowed, and the nearest boundary
        // normal at the final position joins the deduplicated contact normals.
        if (Math.hypot(remainingX, remainingZ) > MOVEMENT_EPSILON) {
            BorderGeometry.BoundaryProjection boundaryProjection =
                    geometry.nearestBoundary(x, z);
            addNormal(normals, boundaryProjection.normalX(),
                    boundaryProjection.normalZ());
        }
        return changedOrUnchanged(requestedMovement, new Vec3(
                allowedX, requestedMovement.f_82480_, allowedZ), normals);
    }

    /**
     * The disc radius is half of m_20205_ plus 0.1 and never less than 0.35. Example: 0.6 gives
     * 0.4, while 0.4 gives 0.3, which is raised to 0.35.
     */
    public static double entityInset(Entity entity) {
        return Math.max(MIN_ENTITY_INSET, entity.m_20205_() * 0.5 + ENTITY_PADDING);
    }

    public static void finishCollision(Entity entity,
            BoundaryCollisionResult result) {
        // Null and unclipped results leave the entity untouched.
        if (result == null || !result.clipped()) {
            return;
        }

        // Spiders are left out of f_19862_, while every clipped entity gets f_19812_.
        if (!(entity instanceof Spider)) {
            entity.f_19862_ = true;
        }
        entity.f_19812_ = true;

        Vec3 velocity = entity.m_20184_();
        double velocityX = velocity.f_82479_;
        double velocityZ = velocity.f_82481_;
        // Outward velocity along each normal is removed in turn and inward parts are kept.
        // Example: X/Z velocity (0.3, 0.1) against normal (1, 0) becomes (0, 0.1).
        for (BoundaryNormal normal : result.normals()) {
            double outwardSpeed = velocityX * normal.x()
                    + velocityZ * normal.z();
            if (outwardSpeed > 0.0) {
                velocityX -= outwardSpeed * normal.x();
                velocityZ -= outwardSpeed * normal.z();
            }
        }
        // Velocity is written back only when X or Z changed by more than 1e-10, and Y is kept.
        if (Math.abs(velocityX - velocity.f_82479_) > MOVEMENT_EPSILON
                || Math.abs(velocityZ - velocity.f_82481_) > MOVEMENT_EPSILON) {
            entity.m_20334_(velocityX, velocity.f_82480_, velocityZ);
        }
    }

    private static BoundaryCollisionResult changedOrUnchanged(Vec3 requested,
            Vec3 movement, List<BoundaryNormal> normals) {
        // Differences of up to 1e-10 on X and Z count as no change, and the requested vector
        // itself is returned rather than the recomputed one.
        if (Math.abs(movement.f_82479_ - requested.f_82479_) <= MOVEMENT_EPSILON
                && Math.abs(movement.f_82481_ - requested.f_82481_) <= MOVEMENT_EPSILON) {
            return BoundaryCollisionResult.unchanged(requested);
        }
        // A clipped BoundaryCollisionResult must have a normal, so a changed movement without any
        // normal is reported as unchanged instead of throwing.
        if (normals.isEmpty()) {
            return BoundaryCollisionResult.unchanged(requested);
        }
        return new BoundaryCollisionResult(movement, true, normals);
    }

    private static void addNormal(List<BoundaryNormal> normals, double x, double z) {
        BoundaryNormal candidate = new BoundaryNormal(x, z);
        for (BoundaryNormal existing : normals) {
            // A dot product above 0.999999 means the directions are within about 0.08 degrees of
            // each other, so they are treated as one wall and the list holds no near-duplicates.
            if (existing.x() * candidate.x() + existing.z() * candidate.z()
                    > 0.999999) {
                return;
            }
        }
        normals.add(candidate);
    }

    private static boolean finite(Vec3 movement) {
        return Double.isFinite(movement.f_82479_)
                && Double.isFinite(movement.f_82480_)
                && Double.isFinite(movement.f_82481_);
    }
}
