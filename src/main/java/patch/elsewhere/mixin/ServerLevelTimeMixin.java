/*
 * Hands day-time control of selected ServerLevels to DreamTimeService. While tickTime runs for a
 * controlled level, each setDayTime call is cancelled and dropped, and DreamTimeService.tick runs
 * when tickTime returns. Outside tickTime, setDayTime on a controlled level is sent to
 * DreamTimeService.setTime instead. Levels that are not controlled are left untouched.
 */
package patch.elsewhere.mixin;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.time.DreamTimeService;

@Mixin(ServerLevel.class)
public abstract class ServerLevelTimeMixin {

    /**
     * Set at the head of tickTime only for a controlled level, and cleared at its return before
     * DreamTimeService.tick is called.
     */
    @Unique
    private boolean elsewhere$insideVanillaTimeTick;

    @Inject(method = "tickTime", at = @At("HEAD"))
    private void elsewhere$beginIndependentTimeTick(CallbackInfo callback) {
        this.elsewhere$insideVanillaTimeTick = DreamTimeService.controls((ServerLevel) (Object) this);
    }

    @Inject(method = "setDayTime", at = @At("HEAD"), cancellable = true)
    private void elsewhere$writeIndependentTime(long dayTime, CallbackInfo callback) {
        ServerLevel level = (ServerLevel) (Object) this;
        if (!DreamTimeService.controls(level)) {
            return;
        }
        if (!this.elsewhere$insideVanillaTimeTick) {
            DreamTimeService.setTime(level, dayTime);
        }
        // Cancelled in both branches, so a controlled level's own day time is never written
        // through setDayTime.
        callback.cancel();
    }

    @Inject(method = "tickTime", at = @At("RETURN"))
    private void elsewhere$finishIndependentTimeTick(CallbackInfo callback) {
        if (!this.elsewhere$insideVanillaTimeTick) {
            return;
        }
        ServerLevel level = (ServerLevel) (Object) this;
        this.elsewhere$insideVanillaTimeTick = false;
        DreamTimeService.tick(level);
    }
}
