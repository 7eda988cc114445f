/*
 * Runs around the local player's movement: prepareMovement asks DreamBoundaryMovementSolver
 * whether the requested move wraps across the boundary, and finishMovement finishes the collision
 * and any wrap that prepareMovement started. On a wrap, prepareMovement takes a sequence from
 * ClientBoundaryWrapTracker, sends a wrap request carrying the position from before the wrap, and
 * applies the predicted relocation locally. It also shifts the last sent position, starts the
 * render guard, and returns the result tagged with the sequence. finishMovement must receive that
 * same result so the tracker can record the predicted final position.
 */
package patch.elsewhere.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import patch.elsewhere.border.BoundaryMovementResult;
import patch.elsewhere.border.DreamBoundaryCollisionSolver;
import patch.elsewhere.border.DreamBoundaryMovementSolver;
import patch.elsewhere.network.BoundaryWrapRequestPacket;
import patch.elsewhere.network.ElsewhereNetwork;
import patch.elsewhere.network.WorldVisualPacket;
import patch.elsewhere.world.BorderDefinition;

/** Applies dream-boundary collision and wrapping to the local player's movement. */
public final class ClientBoundaryMovementHooks {
    private ClientBoundaryMovementHooks() {
    }

    /**
     * Entities that are not the local player on a client level, and entities that match any of the
     * listed checks, move unchanged.
     */
    public static BoundaryMovementResult prepareMovement(Entity entity, Vec3 requestedMovement) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!(entity.m_9236_() instanceof ClientLevel)
                || entity != minecraft.f_91074_
                || entity.m_213877_()
                || entity.f_19794_
                || entity.m_5833_()
                || entity.m_20159_()) {
            return BoundaryMovementResult.unchanged(requestedMovement);
        }

        WorldVisualPacket visual = ClientDreamState.current();
        if (!ClientDreamState.appliesTo(entity.m_9236_()) || !visual.borderEnabled()) {
            return BoundaryMovementResult.unchanged(requestedMovement);
        }

        BorderDefinition boundary = ClientDreamState.boundary();
        BoundaryMovementResult result = DreamBoundaryMovementSolver.resolve(
                entity,
                boundary,
                visual.wrapping(),
                visual.latticePreservation(),
                requestedMovement
        );
        // Without a wrap, the solver's result, including any collision, is used as it is.
        if (!result.wrapped()) {
            return result;
        }

        // source is read before applyRelocation, so the request and the diagnostics carry the
        // position from before the wrap.
        Vec3 source = entity.m_20182_();
        ResourceLocation dimension = entity.m_9236_().m_46472_().m_135782_();
        ClientWrapDiagnostics.beginWrap(dimension, source, result.relocation(), requestedMovement, entity.m_20184_());

        int sequence = ClientBoundaryWrapTracker.begin(dimension);
        ElsewhereNetwork.requestBoundaryWrap(BoundaryWrapRequestPacket.create(
                sequence,
                dimension,
                source,
                requestedMovement,
                entity.m_20184_()
        ));

        Vec3 relocationDelta = result.relocation().m_82546_(source);
        Vec3 topologyTranslation = result.topologyTranslation();
        DreamBoundaryMovementSolver.applyRelocation(entity, result.relocation(), topologyTranslation);
        // The last sent position is shifted by the same topology translation as the entity.
        ClientPlayerPositionBridge.translateLastSentPosition(entity, topologyTranslation);
        ClientWrapDiagnostics.afterRelocation(
                relocationDelta,
                topologyTranslation,
                result.relocation(),
                result.latticePreservation()
        );
        ClientWrapRenderGuard.begin(
                result.relocation(),
                topologyTranslation,
                result.latticePreservation()
        );
        // The sequence travels inside the result to finishMovement.
        return result.withWrapSequence(sequence);
    }

    /**
     * Collision is finished for every non-null result; only a wrapped result tagged with a
     * positive sequence, the kind begin hands out, completes a wrap in the tracker.
     */
    public static void finishMovement(Entity entity, BoundaryMovementResult result) {
        if (result == null) {
            return;
        }
        DreamBoundaryCollisionSolver.finishCollision(entity, result.collision());
        if (result.wrapped() && result.wrapSequence() > 0) {
            ClientWrapDiagnostics.afterMovementRemainder();
            ClientBoundaryWrapTracker.complete(result.wrapSequence(), entity);
        }
    }
}
