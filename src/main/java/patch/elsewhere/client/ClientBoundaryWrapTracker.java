/*
 * Holds each predicted wrap until both halves are known: the predicted final position, recorded by
 * complete after the move, and the server's acknowledgement, recorded by accept. Whichever arrives
 * second calls applyAndRemove. If the server accepted and the prediction is within tolerance, the
 * player is left alone; otherwise the player moves to the authoritative position plus any movement
 * made since. Entries are keyed by a positive sequence from begin, kept in insertion order, capped
 * at sixteen and dropped after five seconds, and clear empties them.
 */
package patch.elsewhere.client;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import patch.elsewhere.border.DreamBoundaryMovementSolver;
import patch.elsewhere.border.LatticePreservationResult;
import patch.elsewhere.network.BoundaryWrapAcknowledgePacket;

/** Compares the predicted relocated position with the authoritative wrap result. */
public final class ClientBoundaryWrapTracker {
    /**
     * Once this many wraps are pending, begin evicts the oldest entries.
     */
    private static final int MAX_PENDING_WRAPS = 16;
    /**
     * Five seconds in nanoseconds; entries older than this are removed, but only when begin runs.
     */
    private static final long MAX_PENDING_NANOS = 5_000_000_000L;
    /**
     * Squared, so predictions within 0.01 blocks horizontally count as matching.
     */
    private static final double HORIZONTAL_TOLERANCE_SQUARED = 1.0e-4D;
    private static final double VERTICAL_TOLERANCE = 0.01D;

    /**
     * Insertion order makes the iterator's first key the oldest pending wrap.
     */
    private static final Map<Integer, PendingWrap> PENDING = new LinkedHashMap<>();
    private static int nextSequence = 1;

    private ClientBoundaryWrapTracker() {
    }

    public static int begin(ResourceLocation dimension) {
        cleanupExpired();
        while (PENDING.size() >= MAX_PENDING_WRAPS) {
            Iterator<Integer> iterator = PENDING.keySet().iterator();
            if (!iterator.hasNext()) {
                break;
            }
            iterator.next();
            iterator.remove();
        }

        int sequence = nextSequence++;
        // Past Integer.MAX_VALUE the increment wraps to a negative value; resetting to 1 keeps ids
        // positive, and complete ignores any sequence at or below zero.
        if (nextSequence <= 0) {
            nextSequence = 1;
        }
        PENDING.put(sequence, new PendingWrap(dimension, System.nanoTime()));
        return sequence;
    }

    public static void complete(int sequence, Entity entity) {
        if (sequence <= 0) {
            return;
        }
        PendingWrap pending = PENDING.get(sequence);
        if (pending == null) {
            return;
        }
        // Stored first; if the acknowledgement has already arrived, this completes the pair now.
        pending.predictedFinalPosition = entity.m_20182_();
        if (pending.acknowledgement != null) {
            applyAndRemove(sequence, pending, pending.acknowledgement);
        }
    }

    public static void accept(BoundaryWrapAcknowledgePacket packet) {
        ClientWrapDiagnostics.acknowledgement(
                packet.sequence(),
                packet.accepted(),
                new Vec3(packet.x(), packet.y(), packet.z()),
                "received"
        );
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // An acknowledgement for another dimension, or one that arrives with no player or level,
        // discards its entry.
        if (player == null
                || minecraft.f_91073_ == null
                || !minecraft.f_91073_.m_46472_().m_135782_().equals(packet.dimension())) {
            PENDING.remove(packet.sequence());
            return;
        }

        PendingWrap pending = PENDING.get(packet.sequence());
        // For an unknown or expired sequence, only a rejection acts: there is no prediction to
        // rebase on, so the player moves straight to the server's position.
        if (pending == null || !pending.dimension.equals(packet.dimension())) {
            if (!packet.accepted()) {
                correctPositionPreservingMotion(player, new Vec3(packet.x(), packet.y(), packet.z()));
            }
            return;
        }

        pending.acknowledgement = packet;
        if (pending.predictedFinalPosition != null) {
            applyAndRemove(packet.sequence(), pending, packet);
        }
    }

    public static void clear() {
        PENDING.clear();
    }

    private static void applyAndRemove(
            int sequence,
            PendingWrap pending,
            BoundaryWrapAcknowledgePacket acknowledgement
    ) {
        // Removed before the checks, so the entry goes even if the player or level has changed.
        PENDING.remove(sequence);
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null
                || minecraft.f_91073_ == null
                || !minecraft.f_91073_.m_46472_().m_135782_().equals(acknowledgement.dimension())) {
            return;
        }

        Vec3 authoritativeFinal = new Vec3(acknowledgement.x(), acknowledgement.y(), acknowledgement.z());
        Vec3 predictedFinal = pending.predictedFinalPosition;
        double horizontalErrorSquared = horizontalDistanceSquared(predictedFinal, authoritativeFinal);
        double verticalError = Math.abs(predictedFinal.f_82480_ - authoritativeFinal.f_82480_);
        // Accepted and within both tolerances, so the prediction stands.
        if (acknowledgement.accepted()
                && horizontalErrorSquared <= HORIZONTAL_TOLERANCE_SQUARED
                && verticalError <= VERTICAL_TOLERANCE) {
            ClientWrapDiagnostics.acknowledgement(
                    sequence,
                    true,
                    authoritativeFinal,
                    "prediction matched; no correction"
            );
            return;
        }

        ClientWrapDiagnostics.acknowledgement(
                sequence,
                acknowledgement.accepted(),
                authoritativeFinal,
                "prediction mismatch; correction rebase"
        );
        // Keeps the movement made after the prediction: predicted (10, 64, 10), server (10.5, 64,
        // 10) and the player now at (11, 64, 10) give a target of (11.5, 64, 10).
        Vec3 movementSinceWrap = player.m_20182_().m_82546_(predictedFinal);
        correctPositionPreservingMotion(player, authoritativeFinal.m_82549_(movementSinceWrap));
    }

    private static void correctPositionPreservingMotion(LocalPlayer player, Vec3 position) {
        // translation is measured from the position before applyRelocation, and is then applied to
        // the last sent position and the render guard.
        Vec3 translation = position.m_82546_(player.m_20182_());
        DreamBoundaryMovementSolver.applyRelocation(player, position);
        ClientPlayerPositionBridge.translateLastSentPosition(player, translation);
        ClientWrapRenderGuard.begin(position, translation, LatticePreservationResult.NOT_REQUESTED);
    }

    private static double horizontalDistanceSquared(Vec3 first, Vec3 second) {
        double dx = first.f_82479_ - second.f_82479_;
        double dz = first.f_82481_ - second.f_82481_;
        return dx * dx + dz * dz;
    }

    private static void cleanupExpired() {
        long cutoff = System.nanoTime() - MAX_PENDING_NANOS;
        // Entries created more than MAX_PENDING_NANOS ago are dropped, whether or not either half
        // arrived.
        PENDING.values().removeIf(pending -> pending.createdAtNanos < cutoff);
    }

    /**
     * One pending wrap; predictedFinalPosition and acknowledgement start null and are filled by
     * complete and accept, in either order.
     */
    private static final class PendingWrap {
        private final ResourceLocation dimension;
        private final long createdAtNanos;
        private Vec3 predictedFinalPosition;
        private BoundaryWrapAcknowledgePacket acknowledgement;

        private PendingWrap(ResourceLocation dimension, long createdAtNanos) {
            this.dimension = dimension;
            this.createdAtNanos = createdAtNanos;
        }
    }
}
