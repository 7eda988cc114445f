package patch.elsewhere.client;

import net.minecraft.core.BlockPos;

/**
 * The elsewhere$ prefix keeps these names apart from those of any implementing class.
 */
public interface ClientLevelRendererBridge {
    boolean elsewhere$prepareWrapViewArea(double viewDirectionX, double viewDirectionY, double viewDirectionZ, int viewDistance);

    void elsewhere$requestWrapVisibilityRefresh();

    long elsewhere$terrainSetupSerial();

    boolean elsewhere$isSectionVisible(BlockPos sectionOrigin);

    boolean elsewhere$isSectionRenderReady(BlockPos sectionOrigin);

    ClientWorldFramePose elsewhere$latestWorldFramePose();
}
