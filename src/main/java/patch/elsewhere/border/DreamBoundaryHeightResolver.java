/*
 * Finds a height at which the entity's box fits at a given X/Z column, used to place entities
 * after boundary transport. terrainSnapY starts from the column's MOTION_BLOCKING heightmap and
 * raises the candidate in quarter-block steps, testing each one with collisionFreeAt.
 * collisionFreeAt shifts the entity's current box to the candidate spot without moving the entity.
 */
package patch.elsewhere.border;

import java.util.OptionalDouble;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Finds collision-valid terrain support for boundary transport.
 */
public final class DreamBoundaryHeightResolver {
    private static final double CLEARANCE_STEP = 0.25;
    private static final int MAX_CLEARANCE_STEPS = 16;
    private static final double BUILD_LIMIT_EPSILON = 0.0001;

    private DreamBoundaryHeightResolver() {
    }

    public static OptionalDouble terrainSnapY(Entity entity,
            double x, double z) {
        if (entity == null || !Double.isFinite(x) || !Double.isFinite(z)) {
            return OptionalDouble.empty();
        }

        Level level = entity.m_9236_();
        int columnX = Mth.m_14107_(x);
        int columnZ = Mth.m_14107_(z);
        double lowest = level.m_141937_();
        // highest keeps the entity's m_20206_ plus 1e-4 below m_151558_, and when that drops under
        // lowest, no height can fit.
        double highest = level.m_151558_() - entity.m_20206_()
                - BUILD_LIMIT_EPSILON;
        if (highest < lowest) {
            return OptionalDouble.empty();
        }

        double startY = Mth.m_14008_(level.m_6924_(
                Heightmap.Types.MOTION_BLOCKING, columnX, columnZ),
                lowest, highest);
        // There are at most 17 candidates: a start of 64 tests 64, 64.25 and so on up to 68, and
        // the loop stops early once it passes highest. An empty result means no candidate was
        // free.
        for (int step = 0; step <= MAX_CLEARANCE_STEPS; step++) {
            double candidateY = startY + step * CLEARANCE_STEP;
            if (candidateY > highest) {
                break;
            }
            if (collisionFreeAt(entity, x, candidateY, z)) {
                return OptionalDouble.of(candidateY);
            }
        }
        return OptionalDouble.empty();
    }

    public static boolean collisionFreeAt(Entity entity,
            double x, double y, double z) {
        // The box is offset by the difference between the target and the entity's current
        // position, so the entity itself stays where it is.
        AABB moved = entity.m_20191_()
                .m_82386_(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
        return entity.m_9236_().m_45756_(entity, moved);
    }
}
