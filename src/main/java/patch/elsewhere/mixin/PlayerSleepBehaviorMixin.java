/*
 * Gates Player.isSleepingLongEnough for server players whose m_5803_ is true and whom DreamManager
 * reports eligible for a dream bed. While the level's m_46461_ is true, the method answers false
 * and sets elsewhere$waitedForNight. On the first call after m_46461_ turns false with that flag
 * set, f_36110_ is reset to 0, the flag is cleared and the answer is false once more; later calls
 * run the original method. A tail hook on tick clears the flag when the level's f_46443_ and
 * m_5803_ are both false.
 */
package patch.elsewhere.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import patch.elsewhere.dream.DreamManager;

@Mixin(Player.class)
public abstract class PlayerSleepBehaviorMixin {

    @Shadow
    private int f_36110_;

    /**
     * Remembers that calls were held back while m_46461_ was true, so the f_36110_ reset happens
     * once on the change instead of on every call.
     */
    @Unique
    private boolean elsewhere$waitedForNight;

    @Inject(method = "isSleepingLongEnough", at = @At("HEAD"), cancellable = true)
    private void elsewhere$gateDaytimeSleep(CallbackInfoReturnable<Boolean> callback) {
        Player self = (Player) (Object) this;
        // Non-server players, and players whose m_5803_ is false, drop the flag and fall through
        // to the original method.
        if (!(self instanceof ServerPlayer player) || !self.m_5803_()) {
            this.elsewhere$waitedForNight = false;
            return;
        }

        if (!DreamManager.get(player.f_8924_).isEligibleForDreamBed(player)) {
            // Losing eligibility after a wait still zeroes f_36110_ before the flag is dropped.
            if (this.elsewhere$waitedForNight) {
                this.f_36110_ = 0;
            }
            this.elsewhere$waitedForNight = false;
            return;
        }

        if (self.m_9236_().m_46461_()) {
            this.elsewhere$waitedForNight = true;
            callback.setReturnValue(false);
            return;
        }

        // Example: calls are held back while m_46461_ is true; the first call after it turns false
        // zeroes f_36110_ and returns false, and the next call reaches the original method with
        // the flag clear.
        if (this.elsewhere$waitedForNight) {
            this.f_36110_ = 0;
            this.elsewhere$waitedForNight = false;
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void elsewhere$clearWaitingStateAfterWake(CallbackInfo callback) {
        Player self = (Player) (Object) this;
        if (!self.m_9236_().f_46443_ && !self.m_5803_()) {
            this.elsewhere$waitedForNight = false;
        }
    }
}
