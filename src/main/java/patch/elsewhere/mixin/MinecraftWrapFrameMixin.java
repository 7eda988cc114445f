/*
 * Brackets each Minecraft.runTick call with ClientWrapDiagnostics hooks: one at the start, one
 * just before Window.updateDisplay is invoked, and one at normal return. The first and last hooks
 * receive the renderLevel flag.
 */
package patch.elsewhere.mixin;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.client.ClientWrapDiagnostics;

@Mixin(Minecraft.class)
public abstract class MinecraftWrapFrameMixin {

    @Inject(method = "runTick", at = @At("HEAD"))
    private void elsewhere$wrapDiagnosticFrameStart(boolean renderLevel, CallbackInfo callback) {
        ClientWrapDiagnostics.onRunTickStart(renderLevel);
    }

    /**
     * Shift.BEFORE places this call ahead of the updateDisplay invocation, so it runs before the
     * buffers are swapped for this tick.
     */
    @Inject(method = "runTick", at = @At(
            value = "INVOKE",
            target = "Lcom/mojang/blaze3d/platform/Window;updateDisplay()V",
            shift = At.Shift.BEFORE))
    private void elsewhere$presentHeldWrapFrame(boolean renderLevel, CallbackInfo callback) {
        ClientWrapDiagnostics.beforeDisplaySwap();
    }

    @Inject(method = "runTick", at = @At("RETURN"))
    private void elsewhere$wrapDiagnosticFrameEnd(boolean renderLevel, CallbackInfo callback) {
        ClientWrapDiagnostics.onRunTickEnd(renderLevel);
    }
}
