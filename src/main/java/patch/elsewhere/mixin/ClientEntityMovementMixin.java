/*
 * Lets client-side boundary hooks rewrite an entity's movement vector before move runs and finish
 * up after it returns. The result prepared at the head is parked in a per-entity field and handed
 * to the finishing hook, so the two injections must run as a pair on the same call.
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
import patch.elsewhere.client.ClientBoundaryMovementHooks;

@Mixin(Entity.class)
public abstract class ClientEntityMovementMixin {
    @Unique private BoundaryMovementResult elsewhere$clientBoundaryMovement;

    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private Vec3 elsewhere$prepareClientBoundaryMovement(Vec3 movement) {
        Entity entity = (Entity) (Object) this;
        // The whole result is kept, not just its vector, because finishMovement needs it after
        // move returns.
        elsewhere$clientBoundaryMovement = ClientBoundaryMovementHooks.prepareMovement(entity, movement);
        return elsewhere$clientBoundaryMovement.movement();
    }

    @Inject(method = "move", at = @At("RETURN"))
    private void elsewhere$finishClientBoundaryMovement(MoverType movementType, Vec3 movement,
            CallbackInfo callback) {
        Entity entity = (Entity) (Object) this;
        BoundaryMovementResult result = elsewhere$clientBoundaryMovement;
        // Cleared before the hook runs so the entity holds no reference to a finished result.
        elsewhere$clientBoundaryMovement = null;
        ClientBoundaryMovementHooks.finishMovement(entity, result);
    }
}
