/*
 * Keeps entities inside a configured horizontal border on the server, either by wrapping them to
 * the opposite side or by pushing them back inside. The movement hooks run
 * DreamBoundaryMovementSolver before collision and apply its relocation at once when it wrapped;
 * finishMovement later hands the collision part of the same result to
 * DreamBoundaryCollisionSolver. A client wrap request is checked against the server's own position
 * and fixed distance and velocity limits, then replayed through the solver from the client's
 * source point, and answered with an acknowledgement carrying its sequence number. Periodic
 * enforcement scans the loaded entities of each configured level, trying a terrain-snapped wrap
 * destination first when wrapping is on and otherwise moving the entity to a collision-free spot
 * near the clamped inside point.
 */
package patch.elsewhere.border;

import java.util.ArrayList;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import patch.elsewhere.Elsewhere;
import patch.elsewhere.network.ElsewhereNetwork;
import patch.elsewhere.world.BorderDefinition;
import patch.elsewhere.world.WorldConfigRepository;
import patch.elsewhere.world.WorldDefinition;

/**
 * Server-authoritative dream-boundary behavior for the horizontal world border.
 *
 * <p>Movement sweeps, wrap destinations and residual motion come from
 * {@link DreamBoundaryMovementSolver}. Boundary shapes come from
 * {@link BorderDefinition#geometry()}.
 */
public final class DreamBoundaryService {
    /**
     * Shared instance behind the private constructor; ServerBoundaryMovementHooks forwards to it.
     */
    public static final DreamBoundaryService INSTANCE = new DreamBoundaryService();

    /**
     * Extra distance past the entity inset at which a fallback wrap lands inside the opposite
     * edge; it is passed to both oppositeEntry and latticeEntriesNear.
     */
    private static final double WRAP_INWARD_PADDING = 1.5D;

    /**
     * With wrapping off, a penetration up to this many blocks past the inset line counts as
     * INSIDE, and only deeper ones are relocated.
     */
    private static final double BLOCK_EMERGENCY_PENETRATION = 4.0D;
    /**
     * Kept squared so it can be compared with a squared horizontal distance without a square root;
     * a client source 3 blocks off in both horizontal axes gives 9 + 9 = 18 > 16 and is rejected,
     * although each axis alone is under 4.
     */
    private static final double MAX_CLIENT_WRAP_SOURCE_DISTANCE_SQUARED = 4.0D * 4.0D;
    private static final double MAX_CLIENT_WRAP_VERTICAL_SOURCE_DISTANCE = 8.0D;
    /**
     * The movement and velocity limits allow at most 4 blocks horizontally, in squared form, and 4
     * in the absolute vertical component of a single request.
     */
    private static final double MAX_CLIENT_WRAP_MOVEMENT_SQUARED = 4.0D * 4.0D;
    private static final double MAX_CLIENT_WRAP_VERTICAL_MOVEMENT = 4.0D;
    private static final double MAX_CLIENT_WRAP_VELOCITY_SQUARED = 4.0D * 4.0D;
    private static final double MAX_CLIENT_WRAP_VERTICAL_VELOCITY = 4.0D;

    private DreamBoundaryService() {
    }

    /** Resolves a candidate movement before vanilla collision handling. */
    public BoundaryMovementResult prepareMovement(Entity entity, Vec3 requestedMovement) {
        Optional<WorldDefinition> configuredWorld = configuredWorld(entity);
        if (configuredWorld.isEmpty() || !configuredWorld.get().border.enabled) {
            return BoundaryMovementResult.unchanged(requestedMovement);
        }

        WorldDefinition world = configuredWorld.get();
        BoundaryMovementResult result =
                DreamBoundaryMovementSolver.resolve(
                        entity,
                        world.border,
                        world.wrappingEnabled(),
                        world.latticePreservationEnabled(),
                        requestedMovement);
        if (result.wrapped()) {
            DreamBoundaryMovementSolver.applyRelocation(
                    entity, result.relocation(), result.topologyTranslation());
        }
        return result;
    }

    /** Applies dream-boundary-specific bookkeeping after vanilla finishes movement. */
    public void finishMovement(Entity entity, BoundaryMovementResult movement) {
        if (movement != null) {
            DreamBoundaryCollisionSolver.finishCollision(entity, movement.collision());
        }
    }

    /** Validates and applies a client-initiated boundary wrap. */
    public void handleClientWrapRequest(
            ServerPlayer player,
            int wrapSequence,
            ResourceLocation requestedDimension,
            Vec3 clientSourcePosition,
            Vec3 requestedMovement,
            Vec3 requestedVelocity) {
        // Neither of these cases gets an acknowledgement, because rejectClientWrap also needs a
        // player and a positive sequence.
        if (player == null || wrapSequence <= 0) {
            return;
        }
        // Any entity state check, a missing or non-finite vector, or a requested dimension that
        // differs from the player's current level leads to a rejection.
        if (player.m_213877_()
                || player.f_19794_
                || player.m_5833_()
                || player.m_20159_()
                || requestedDimension == null
                || clientSourcePosition == null
                || requestedMovement == null
                || requestedVelocity == null
                || !finite(clientSourcePosition)
                || !finite(requestedMovement)
                || !finite(requestedVelocity)
                || !player.m_9236_().m_46472_().m_135782_().equals(requestedDimension)) {
            rejectClientWrap(player, wrapSequence);
            return;
        }

        // The distance between the server's position and the client's claimed source is split into
        // a squared horizontal part and an absolute vertical part, so each can be checked against
        // its own limit.
        double sourceDx = player.m_20185_() - clientSourcePosition.f_82479_;
        double sourceDz = player.m_20189_() - clientSourcePosition.f_82481_;
        double sourceHorizontalSquared = sourceDx * sourceDx + sourceDz * sourceDz;
        double sourceVerticalDistance = Math.abs(player.m_20186_() - clientSourcePosition.f_82480_);
        double movementHorizontalSquared =
                requestedMovement.f_82479_ * requestedMovement.f_82479_
                        + requestedMovement.f_82481_ * requestedMovement.f_82481_;
        double velocityHorizontalSquared =
                requestedVelocity.f_82479_ * requestedVelocity.f_82479_
                        + requestedVelocity.f_82481_ * requestedVelocity.f_82481_;
        if (sourceHorizontalSquared > MAX_CLIENT_WRAP_SOURCE_DISTANCE_SQUARED
                || sourceVerticalDistance > MAX_CLIENT_WRAP_VERTICAL_SOURCE_DISTANCE
                || movementHorizontalSquared > MAX_CLIENT_WRAP_MOVEMENT_SQUARED
                || Math.abs(requestedMovement.f_82480_) > MAX_CLIENT_WRAP_VERTICAL_MOVEMENT
                || velocityHorizontalSquared > MAX_CLIENT_WRAP_VELOCITY_SQUARED
                || Math.abs(requestedVelocity.f_82480_) > MAX_CLIENT_WRAP_VERTICAL_VELOCITY) {
            rejectClientWrap(player, wrapSequence);
            return;
        }

        // configuredWorld repeats the entity state checks and also requires a server level.
        Optional<WorldDefinition> configuredWorld = configuredWorld(player);
        if (configuredWorld.isEmpty()) {
            rejectClientWrap(player, wrapSequence);
            return;
        }
        WorldDefinition world = configuredWorld.get();
        // A client wrap needs both the border and wrapping enabled, even though the solver is
        // later called with wrapping forced on.
        if (!world.border.enabled || !world.wrappingEnabled()) {
            rejectClientWrap(player, wrapSequence);
            return;
        }

        // The cast holds because configuredWorld returned a world only after finding a
        // ServerLevel.
        ServerLevel level = (ServerLevel) player.m_9236_();
        // The player's current box, shifted to the client's source, must not collide; otherwise
        // the solver would be replayed from a position the player could not occupy.
        if (!collisionFreeAt(player, level,
                clientSourcePosition.f_82479_, clientSourcePosition.f_82480_, clientSourcePosition.f_82481_)) {
            rejectClientWrap(player, wrapSequence);
            return;
        }

        // Snapshot of the state that the replay changes, restored if the solver does not wrap.
        Vec3 serverSourcePosition = player.m_20182_();
        Vec3 serverVelocity = player.m_20184_();
        float previousFallDistance = player.f_19789_;
        boolean previousImpulse = player.f_19812_;

        // The player is moved to the client's source first so the solver sweeps the requested
        // movement from where the client wrapped.
        DreamBoundaryMovementSolver.applyRelocation(player, clientSourcePosition);
        BoundaryMovementResult result =
                DreamBoundaryMovementSolver.resolve(
                        player,
                        world.border,
                        true,
                        world.latticePreservationEnabled(),
                        requestedMovement);
        // A replay that does not wrap undoes the relocation and restores velocity, fall distance
        // and the f_19812_ flag before rejecting.
        if (!result.wrapped()) {
            DreamBoundaryMovementSolver.applyRelocation(player, serverSourcePosition);
            player.m_20256_(serverVelocity);
            player.f_19789_ = previousFallDistance;
            player.f_19812_ = previousImpulse;
            player.f_8906_.m_9953_();
            rejectClientWrap(player, wrapSequence);
            return;
        }

        // Relocate to the wrap endpoint, then let vanilla movement apply the
        // remaining motion before adopting the client's velocity.
        DreamBoundaryMovementSolver.applyRelocation(
                player, result.relocation(), result.topologyTranslation());
        player.m_6478_(MoverType.PLAYER, result.movement());
        // The client's velocity is adopted, and fall distance and f_19812_ go back to their values
        // from before the request, so the replay does not change them.
        player.m_20256_(requestedVelocity);
        player.f_19789_ = previousFallDistance;
        player.f_19812_ = previousImpulse;
        player.f_8906_.m_9953_();
        // Success is acknowledged with the same sequence the client sent.
        ElsewhereNetwork.acknowledgeBoundaryWrap(
                player, wrapSequence, true);
    }

    /** Enforces the boundary on one loaded entity. */
    public EnforcementResult enforce(Entity entity) {
        Optional<WorldDefinition> configuredWorld = configuredWorld(entity);
        return configuredWorld.map(world -> enforce(entity, world)).orElse(EnforcementResult.NOT_APPLICABLE);
    }

    /**
     * The world is supplied by the caller, so this overload makes its own checks, including that
     * the level's dimension matches the definition.
     */
    public EnforcementResult enforce(Entity entity, WorldDefinition world) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return EnforcementResult.NOT_APPLICABLE;
        }
        if (entity.m_213877_()
                || entity.f_19794_
                || entity.m_5833_()
                || entity.m_20159_()
                || !world.border.enabled
                || !level.m_46472_().m_135782_().equals(world.dimensionId())) {
            return EnforcementResult.NOT_APPLICABLE;
        }

        // The remaining checks and every move act on rootEntity, not on the entity that was passed
        // in.
        Entity rootEntity = entity.m_20201_();
        if (rootEntity.m_213877_() || rootEntity.f_19794_ || rootEntity.m_5833_()) {
            return EnforcementResult.NOT_APPLICABLE;
        }

        BorderDefinition boundary = world.border;
        BorderGeometry geometry;
        // Geometry that cannot be built is reported as NOT_APPLICABLE, so one bad definition does
        // not end a level scan with an exception.
        try {
            geometry = boundary.geometry();
        } catch (IllegalArgumentException ignored) {
            return EnforcementResult.NOT_APPLICABLE;
        }
        // contains uses the inset, so an entity counts as inside only while it keeps that margin
        // from the edge.
        double inset = DreamBoundaryCollisionSolver.entityInset(rootEntity);
        if (geometry.contains(rootEntity.m_20185_(), rootEntity.m_20189_(), inset)) {
            return EnforcementResult.INSIDE;
        }

        // Penetration is how far the entity sits past the inset line, floored at zero; an inset of
        // 0.3 and an interior distance of -1.0 give 1.3.
        double interiorDistance =
                geometry.signedDistanceInside(rootEntity.m_20185_(), rootEntity.m_20189_());
        double penetration = Math.max(0.0D, inset - interiorDistance);
        // When no destination exists or the wrapped move fails, execution falls through to
        // blocking recovery, and with wrapping on the penetration limit below does not apply.
        if (world.wrappingEnabled()) {
            Optional<Vec3> wrapDestination = fallbackWrapDestination(
                    rootEntity,
                    level,
                    geometry,
                    inset,
                    world.latticePreservationEnabled());
            if (wrapDestination.isPresent()) {
                Vec3 targetPosition = wrapDestination.get();
                if (moveWrapped(rootEntity, level,
                        targetPosition.f_82479_, targetPosition.f_82480_, targetPosition.f_82481_)) {
                    return EnforcementResult.WRAPPED;
                }
            }
        }
        if (!world.wrappingEnabled() && penetration <= BLOCK_EMERGENCY_PENETRATION) {
            // Without wrapping, a small penetration is treated as ordinary
            // boundary contact rather than forcing an emergency relocation.
            return EnforcementResult.INSIDE;
        }

        // The original position is kept because the outward normal must come from where the entity
        // was before recovery moves it.
        double originalX = rootEntity.m_20185_();
        double originalZ = rootEntity.m_20189_();
        BorderGeometry.Point clamped =
                geometry.clampInside(originalX, originalZ, inset);
        // BLOCKED needs a collision-free recovery spot; FAILED leaves the entity where it was.
        if (recoverBlockedEntity(rootEntity, level, geometry, inset, clamped)) {
            removeOutwardVelocity(rootEntity, geometry, originalX, originalZ);
            return EnforcementResult.BLOCKED;
        }
        return EnforcementResult.FAILED;
    }

    /** Scans one level's loaded entities and enforces the boundary. */
    public void enforceLevel(ServerLevel level) {
        Optional<WorldDefinition> configuredWorld =
                WorldConfigRepository.get().snapshot().world(level);
        if (configuredWorld.isEmpty() || !configuredWorld.get().border.enabled) {
            return;
        }

        ArrayList<Entity> entities = new ArrayList<>();
        level.m_8583_().forEach(entities::add);
        for (Entity entity : entities) {
            enforce(entity, configuredWorld.get());
        }
    }

    /** Scans every loaded configured level against an already-loaded snapshot. */
    public void enforceLoaded(MinecraftServer server, WorldConfigRepository.Snapshot config) {
        for (WorldDefinition world : config.worlds()) {
            ServerLevel level = server.m_129880_(world.dimensionKey());
            if (level != null && world.border.enabled) {
                enforceLevel(level);
            }
        }
    }

    /**
     * Projects the entity onto the nearest boundary point and normal, asks the geometry for the
     * entry point across from it, and then needs a terrain-snapped height; with no such height it
     * returns empty and the caller falls back to blocking.
     */
    private static Optional<Vec3> fallbackWrapDestination(
            Entity entity,
            ServerLevel level,
            BorderGeometry geometry,
            double inset,
            boolean latticePreservation) {
        BorderGeometry.BoundaryProjection projection =
                geometry.nearestBoundary(entity.m_20185_(), entity.m_20189_());
        Optional<BorderGeometry.Point> maybeDestination =
                geometry.oppositeEntry(
                        projection.x(),
                        projection.z(),
                        projection.normalX(),
                        projection.normalZ(),
                        inset,
                        WRAP_INWARD_PADDING);
        if (maybeDestination.isEmpty()) {
            return Optional.empty();
        }

        BorderGeometry.Point destination = maybeDestination.get();
        OptionalDouble y = OptionalDouble.empty();
        if (latticePreservation) {
            // Take the first lattice-preserving entry that has a terrain-snapped height.
            for (BorderGeometry.Point candidate : geometry.latticeEntriesNear(
                    entity.m_20185_(),
                    entity.m_20189_(),
                    destination,
                    inset,
                    WRAP_INWARD_PADDING)) {
                OptionalDouble latticeY =
                        DreamBoundaryHeightResolver.terrainSnapY(
                                entity, candidate.x(), candidate.z());
                if (latticeY.isPresent()) {
                    destination = candidate;
                    y = latticeY;
                    break;
                }
            }
        }
        // Reached when lattice preservation is off or no lattice candidate had a snapped height;
        // the plain opposite entry is tried instead.
        if (y.isEmpty()) {
            y = DreamBoundaryHeightResolver.terrainSnapY(
                    entity, destination.x(), destination.z());
        }
        if (y.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new Vec3(destination.x(), y.getAsDouble(), destination.z()));
    }

    /**
     * Candidates step inward from the clamped point against the outward normal; with a normal of
     * (1, 0) and a clamped x of 100 they are x = 100, 99.75, 99.25, 98.5, 97, 94 and 88, keeping
     * only those that pass contains. All candidates are tried at the current height before any of
     * them gets a vertical search.
     */
    private static boolean recoverBlockedEntity(
            Entity entity,
            ServerLevel level,
            BorderGeometry geometry,
            double inset,
            BorderGeometry.Point clamped) {
        BorderGeometry.BoundaryProjection projection =
                geometry.nearestBoundary(clamped.x(), clamped.z());
        double[] inwardOffsets = new double[]{0.0, 0.25, 0.75, 1.5, 3.0, 6.0, 12.0};
        ArrayList<Vec3> candidates = new ArrayList<>();
        for (double inwardOffset : inwardOffsets) {
            double x = clamped.x() - projection.normalX() * inwardOffset;
            double z = clamped.z() - projection.normalZ() * inwardOffset;
            if (geometry.contains(x, z, inset)) {
                candidates.add(new Vec3(x, entity.m_20186_(), z));
            }
        }
        // If no inward step passes contains, the clamped point itself is still tried.
        if (candidates.isEmpty()) {
            candidates.add(new Vec3(clamped.x(), entity.m_20186_(), clamped.z()));
        }

        for (Vec3 candidate : candidates) {
            if (collisionFreeAt(entity, level, candidate.f_82479_, entity.m_20186_(), candidate.f_82481_)) {
                teleportPreservingMotion(
                        entity, level, candidate.f_82479_, entity.m_20186_(), candidate.f_82481_, false);
                return true;
            }
        }
        for (Vec3 candidate : candidates) {
            Optional<Double> y =
                    findCollisionFreeY(entity, level, candidate.f_82479_, entity.m_20186_(), candidate.f_82481_);
            if (y.isPresent()) {
                teleportPreservingMotion(
                        entity, level, candidate.f_82479_, y.get(), candidate.f_82481_, false);
                return true;
            }
        }
        return false;
    }

    /**
     * The requested height is used as is when free; otherwise the terrain-snapped height is used,
     * and if there is none nothing moves and false is returned.
     */
    private static boolean moveWrapped(
            Entity entity, ServerLevel level, double requestedX, double requestedY, double requestedZ) {
        double targetX = requestedX;
        double targetY = requestedY;
        double targetZ = requestedZ;
        if (!DreamBoundaryHeightResolver.collisionFreeAt(entity, targetX, targetY, targetZ)) {
            OptionalDouble snappedY =
                    DreamBoundaryHeightResolver.terrainSnapY(entity, targetX, targetZ);
            if (snappedY.isEmpty()) {
                Elsewhere.LOGGER.warn(
                        "Could not find a terrain-snapped dream boundary wrap destination for entity {}.",
                        entity.m_20149_());
                return false;
            }
            targetY = snappedY.getAsDouble();
        }
        teleportPreservingMotion(entity, level, targetX, targetY, targetZ, true);
        return true;
    }

    /**
     * Removes only the part of the velocity along the outward normal and keeps the vertical part;
     * a velocity of (0.5, y, 0.2) against a normal of (1, 0) becomes (0, y, 0.2). Inward or
     * tangential motion is left alone.
     */
    private static void removeOutwardVelocity(
            Entity entity, BorderGeometry geometry, double originalX, double originalZ) {
        BorderGeometry.BoundaryProjection projection =
                geometry.nearestBoundary(originalX, originalZ);
        Vec3 velocity = entity.m_20184_();
        double outwardMotion =
                velocity.f_82479_ * projection.normalX()
                        + velocity.f_82481_ * projection.normalZ();
        if (outwardMotion > 0.0D) {
            entity.m_20334_(
                    velocity.f_82479_ - outwardMotion * projection.normalX(),
                    velocity.f_82480_,
                    velocity.f_82481_ - outwardMotion * projection.normalZ());
        }
    }

    /**
     * Empty for non-server levels and for entities failing the same state checks used in enforce.
     */
    private static Optional<WorldDefinition> configuredWorld(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return Optional.empty();
        }
        if (entity.m_213877_() || entity.f_19794_ || entity.m_5833_() || entity.m_20159_()) {
            return Optional.empty();
        }
        return WorldConfigRepository.get().snapshot().world(level);
    }

    /**
     * Shifts the entity's current bounding box by the offset to the target, so the test uses the
     * real box size rather than a new box.
     */
    private static boolean collisionFreeAt(Entity entity, ServerLevel level, double x, double y, double z) {
        AABB moved = entity.m_20191_().m_82386_(
                x - entity.m_20185_(),
                y - entity.m_20186_(),
                z - entity.m_20189_());
        return level.m_45756_(entity, moved);
    }

    /**
     * Players are moved with their current rotation and other entities with a plain position set;
     * the earlier motion is then restored and f_19812_ set. Fall distance is cleared only when the
     * caller asks, which moveWrapped does and recovery does not.
     */
    private static void teleportPreservingMotion(
            Entity entity, ServerLevel level, double x, double y, double z, boolean clearFallDistance) {
        Vec3 previousMotion = entity.m_20184_();
        float previousFallDistance = entity.f_19789_;
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_8999_(
                    level, x, y, z, serverPlayer.m_146908_(), serverPlayer.m_146909_());
            serverPlayer.f_8906_.m_9953_();
        } else {
            entity.m_6021_(x, y, z);
        }
        entity.m_20256_(previousMotion);
        entity.f_19812_ = true;
        entity.f_19789_ = clearFallDistance ? 0.0f : previousFallDistance;
    }

    /**
     * Tries heights near the origin, alternating up and down with growing steps up to 8 blocks; a
     * height is skipped when it is below level.m_141937_() or when it plus entity.m_20206_()
     * reaches level.m_151558_().
     */
    private static Optional<Double> findCollisionFreeY(
            Entity entity, ServerLevel level, double x, double originY, double z) {
        int[] offsets = new int[]{0, 1, -1, 2, -2, 3, -3, 4, -4, 6, -6, 8, -8};
        AABB currentBox = entity.m_20191_();
        for (int offset : offsets) {
            double y = originY + offset;
            if (y < level.m_141937_() || y + entity.m_20206_() >= level.m_151558_()) {
                continue;
            }
            AABB moved = currentBox.m_82386_(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
            if (level.m_45756_(entity, moved)) {
                return Optional.of(y);
            }
        }
        return Optional.empty();
    }

    /**
     * A single NaN or infinite component makes the whole vector fail.
     */
    private static boolean finite(Vec3 value) {
        return Double.isFinite(value.f_82479_)
                && Double.isFinite(value.f_82480_)
                && Double.isFinite(value.f_82481_);
    }

    /**
     * No acknowledgement is sent for a null player, a non-positive sequence, or when m_213877_()
     * holds.
     */
    private static void rejectClientWrap(ServerPlayer player, int wrapSequence) {
        if (player != null && wrapSequence > 0 && !player.m_213877_()) {
            ElsewhereNetwork.acknowledgeBoundaryWrap(
                    player, wrapSequence, false);
        }
    }

    /**
     * Outcome of one enforce call; FAILED means the entity was outside but no wrap or recovery
     * spot was found.
     */
    public enum EnforcementResult {
        NOT_APPLICABLE,
        INSIDE,
        BLOCKED,
        WRAPPED,
        FAILED
    }
}
