/*
 * Passes a translation of the last sent position to a LocalPlayer through a
 * LocalPlayerPositionSync cast, and ignores other entities.
 */
package patch.elsewhere.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Shifts the local player's last sent position by a finite translation. */
public final class ClientPlayerPositionBridge {
    private ClientPlayerPositionBridge() {
    }

    public static void translateLastSentPosition(Entity entity, Vec3 translation) {
        // A null translation, or any NaN or infinite component, makes the call a no-op, so no such
        // value is applied here.
        if (!(entity instanceof LocalPlayer player)
                || translation == null
                || !Double.isFinite(translation.f_82479_)
                || !Double.isFinite(translation.f_82480_)
                || !Double.isFinite(translation.f_82481_)) return;
        ((LocalPlayerPositionSync) player).elsewhere$translateLastSentPosition(translation);
    }
}
