/*
 * Cast target on LocalPlayer through which ClientPlayerPositionBridge shifts the last sent
 * position.
 */
package patch.elsewhere.client;

import net.minecraft.world.phys.Vec3;

public interface LocalPlayerPositionSync {
    void elsewhere$translateLastSentPosition(Vec3 translation);
}
