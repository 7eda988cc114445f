/*
 * Keeps the client clock under dream control. While a time-controlled dream applies to this level,
 * day-time writes made inside vanilla tickTime are cancelled, and on return the level is given a
 * time taken from the dream state instead. A flag set at the head of tickTime and cleared at its
 * return marks the window in which writes are rejected.
 */
package patch.elsewhere.mixin;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.client.ClientDreamState;
import patch.elsewhere.network.WorldVisualPacket;

@Mixin(ClientLevel.class)
public abstract class ClientLevelTimeMixin {
    @Unique private boolean elsewhere$insideVanillaTimeTick;

    @Inject(method = "tickTime", at = @At("HEAD"))
    private void elsewhere$beginIndependentClientTick(CallbackInfo callback) {
        elsewhere$insideVanillaTimeTick = ClientDreamState.appliesTo((ClientLevel) (Object) this)
                && ClientDreamState.current().timeControlled();
    }

    @Inject(method = "setDayTime", at = @At("HEAD"), cancellable = true)
    private void elsewhere$rejectSharedClientClock(long dayTime, CallbackInfo callback) {
        // Outside tickTime, or when control is off or the level doesn't match, the write goes
        // through untouched.
        if (!elsewhere$insideVanillaTimeTick
                || !ClientDreamState.current().timeControlled()
                || !ClientDreamState.appliesTo((ClientLevel) (Object) this)) {
            return;
        }
        callback.cancel();
    }

    @Inject(method = "tickTime", at = @At("RETURN"))
    private void elsewhere$finishIndependentClientTick(CallbackInfo callback) {
        if (!elsewhere$insideVanillaTimeTick) {
            return;
        }
        // Cleared before the checks below so that, whatever they decide, setDayTime calls made
        // after this tick are not cancelled.
        elsewhere$insideVanillaTimeTick = false;
        WorldVisualPacket visual = ClientDreamState.current();
        if (!visual.timeControlled() || !ClientDreamState.appliesTo((ClientLevel) (Object) this)) {
            return;
        }

        long dayTime = visual.daylightCycle()
                ? ClientDreamState.advanceTime()
                : ClientDreamState.dayTime();
        ((ClientLevel) (Object) this).m_104746_(dayTime);
    }
}
