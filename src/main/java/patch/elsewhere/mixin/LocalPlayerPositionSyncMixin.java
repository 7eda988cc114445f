/*
 * Lets client code shift the three shadowed double fields of LocalPlayer by a vector, through the
 * LocalPlayerPositionSync interface.
 */
package patch.elsewhere.mixin;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import patch.elsewhere.client.LocalPlayerPositionSync;

@Mixin(LocalPlayer.class)
public abstract class LocalPlayerPositionSyncMixin implements LocalPlayerPositionSync {

    @Shadow
    private double f_108595_;

    @Shadow
    private double f_108596_;

    @Shadow
    private double f_108597_;

    /**
     * Adds each component to its matching field in place, so repeated calls accumulate and a zero
     * vector changes nothing.
     */
    @Override
    public void elsewhere$translateLastSentPosition(Vec3 translation) {
        this.f_108595_ += translation.f_82479_;
        this.f_108596_ += translation.f_82480_;
        this.f_108597_ += translation.f_82481_;
    }

}
