/*
 * Methods reached by casting the level renderer to this type. They prepare a wrap view area,
 * refresh and query section visibility and readiness, and return the latest frame pose.
 */
package patch.elsewhere.client;

import net.minecraft.core.BlockPos;

public interface ClientLevelRendererBridge {
    boolean elsewhere$prepareWrapViewArea(double x, double y, double z, int nearFieldRadius);

    void elsewhere$requestWrapVisibilityRefresh();

    long elsewhere$terrainSetupSerial();

    boolean elsewhere$isSectionVisible(BlockPos position);

    boolean elsewhere$isSectionRenderReady(BlockPos position);

    ClientWorldFramePose elsewhere$latestWorldFramePose();
}
