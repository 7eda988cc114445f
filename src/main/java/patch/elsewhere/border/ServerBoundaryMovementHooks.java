/*
 * Static entry points that forward to DreamBoundaryService's shared instance: prepareMovement runs
 * before vanilla movement, and finishMovement runs after it with the result that prepareMovement
 * returned.
 */
package patch.elsewhere.border;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Static facade over the boundary service's movement hooks. */
public final class ServerBoundaryMovementHooks {
    private ServerBoundaryMovementHooks() {
    }

    public static BoundaryMovementResult prepareMovement(Entity entity, Vec3 requestedMovement) {
        return DreamBoundaryService.INSTANCE.prepareMovement(entity, requestedMovement);
    }

    public static void finishMovement(Entity entity, BoundaryMovementResult movement) {
        DreamBoundaryService.INSTANCE.finishMovement(entity, movement);
    }
}
