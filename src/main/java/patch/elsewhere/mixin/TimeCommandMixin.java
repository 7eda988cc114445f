/*
 * Takes over the time command's set and add handlers so levels controlled by DreamTimeService keep
 * their own clock. Each injection runs at the head of the handler and ends by calling
 * setReturnValue on the cancellable callback, which in Mixin cancels the handler, so the vanilla
 * body never runs. When the command's own level is controlled, only DreamTimeService changes;
 * otherwise every iterated level the service does not control is changed and dream levels are left
 * alone.
 */
package patch.elsewhere.mixin;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.TimeCommand;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import patch.elsewhere.time.DreamTimeService;

@Mixin(TimeCommand.class)
public abstract class TimeCommandMixin {
    @Inject(method = "setTime", at = @At("HEAD"), cancellable = true)
    private static void elsewhere$setIndependentTime(CommandSourceStack source, int value, CallbackInfoReturnable<Integer> callback) {
        ServerLevel level = source.m_81372_();
        if (DreamTimeService.controls(level)) {
            long time = DreamTimeService.setTime(level, value);
            source.m_288197_(() -> Component.m_237113_("Set time in " + level.m_46472_().m_135782_() + " to " + time + "."), true);
            // floorMod keeps the result in 0..23999 even for negative times, e.g. -1000 gives
            // 23000 and 30000 gives 6000, so the int cast cannot overflow.
            callback.setReturnValue((int) Math.floorMod(time, 24000L));
            return;
        }
        for (ServerLevel other : source.m_81377_().m_129785_()) {
            if (!DreamTimeService.controls(other)) {
                // Each non-dream level is set to the same absolute value.
                other.m_8615_(value);
            }
        }
        source.m_288197_(() -> Component.m_237113_("Set time in non-dream dimensions to " + value + "."), true);
        callback.setReturnValue(Math.floorMod(value, 24000));
    }

    @Inject(method = "addTime", at = @At("HEAD"), cancellable = true)
    private static void elsewhere$addIndependentTime(CommandSourceStack source, int value, CallbackInfoReturnable<Integer> callback) {
        ServerLevel level = source.m_81372_();
        if (DreamTimeService.controls(level)) {
            long time = DreamTimeService.addTime(level, value);
            source.m_288197_(() -> Component.m_237113_("Added " + value + " ticks to " + level.m_46472_().m_135782_() + "; time is now " + time + "."), true);
            callback.setReturnValue((int) Math.floorMod(time, 24000L));
            return;
        }
        for (ServerLevel other : source.m_81377_().m_129785_()) {
            if (!DreamTimeService.controls(other)) {
                // Each level adds value to its own m_46468_ reading, so levels that started with
                // different times keep their offset.
                other.m_8615_(other.m_46468_() + value);
            }
        }
        // Read after the loop, so if the command's level is among those iterated it already
        // includes value.
        long time = level.m_46468_();
        source.m_288197_(() -> Component.m_237113_("Added " + value + " ticks in non-dream dimensions."), true);
        callback.setReturnValue((int) Math.floorMod(time, 24000L));
    }
}
