/*
 * Immutable result of clipping one horizontal move against the solid border: the allowed movement,
 * whether it was clipped, and the contact normals used later to cancel velocity.
 */
package patch.elsewhere.border;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Horizontal movement result for the solid border.
 */
public record BoundaryCollisionResult(
        Vec3 movement,
        boolean clipped,
        List<BoundaryNormal> normals
) {
    public BoundaryCollisionResult {
        if (movement == null) {
            throw new IllegalArgumentException("Movement cannot be null");
        }

        // Null becomes an empty list and other lists are stored as unmodifiable copies, so a
        // clipped result always keeps at least one normal.
        normals = normals == null ? List.of() : List.copyOf(normals);
        if (clipped && normals.isEmpty()) {
            throw new IllegalArgumentException(
                    "A clipped result requires at least one contact normal");
        }
    }

    public static BoundaryCollisionResult unchanged(Vec3 movement) {
        return new BoundaryCollisionResult(movement, false, List.of());
    }
}
