/*
 * Runs server-side boundary hooks around Entity.move. The head hook may replace the movement
 * vector, and the full result is stored in a per-entity field until move returns, when it is
 * passed to the finishing hook. The two injections must pair up on the same call for the stored
 * result to match.
 */
package patch.elsewhere.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.border.BoundaryMovementResult;
import patch.elsewhere.border.ServerBoundaryMovementHooks;

@Mixin(Entity.class)
public abstract class EntityMovementMixin {
    /**
     * Separate from the client mixin's field, so the client and server hooks on the same entity
     * class keep their own results.
     */
    @Unique private BoundaryMovementResult elsewhere$serverBoundaryMovement;

    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private Vec3 elsewhere$prepareServerBoundaryMovement(Vec3 movement) {
        Entity entity = (Entity) (Object) this;
        elsewhere$serverBoundaryMovement = ServerBoundaryMovementHooks.prepareMovement(entity, movement);
        return elsewhere$serverBoundaryMovement.movement();
    }

    @Inject(method = "move", at = @At("RETURN"))
    private void elsewhere$finishServerBoundaryMovement(MoverType movementType, Vec3 movement,
            CallbackInfo callback) {
        Entity entity = (Entity) (Object) this;
        BoundaryMovementResult result = elsewhere$serverBoundaryMovement;
        elsewhere$serverBoundaryMovement = null;
        ServerBoundaryMovementHooks.finishMovement(entity, result);
    }
}
