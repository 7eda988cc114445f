/*
 * Wraps ViewArea.repositionCamera with diagnostics and lets ClientViewAreaRepositionGuard skip a
 * call entirely. At the head, the guard's Decision either cancels the call, reporting the skip and
 * its reusedCoverage, or lets it run with a start event; the return hook then reports the end. It
 * also exposes getRenderChunkAt through ClientViewAreaDiagnosticsBridge, so client code can call
 * it on a cast ViewArea.
 */
package patch.elsewhere.mixin;

import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.ChunkRenderDispatcher;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.client.ClientViewAreaDiagnosticsBridge;
import patch.elsewhere.client.ClientViewAreaRepositionGuard;
import patch.elsewhere.client.ClientWrapDiagnostics;

@Mixin(ViewArea.class)
public abstract class ViewAreaDiagnosticsMixin implements ClientViewAreaDiagnosticsBridge {
    @Inject(method = "repositionCamera", at = @At("HEAD"), cancellable = true)
    private void elsewhere$diagnosticRepositionHead(double cameraX, double cameraZ, CallbackInfo callback) {
        ClientViewAreaRepositionGuard.Decision decision = ClientViewAreaRepositionGuard.consume((ViewArea) (Object) this, cameraX, cameraZ);
        if (decision.skip()) {
            ClientWrapDiagnostics.viewAreaRepositionSkipped(cameraX, cameraZ, decision.reusedCoverage());
            // Cancelling at the head also skips the RETURN hook, so a skipped call reports only
            // the skip event.
            callback.cancel();
            return;
        }
        ClientWrapDiagnostics.onViewAreaReposition(true, cameraX, cameraZ);
    }

    @Inject(method = "repositionCamera", at = @At("RETURN"))
    private void elsewhere$diagnosticRepositionReturn(double cameraX, double cameraZ, CallbackInfo callback) {
        ClientWrapDiagnostics.onViewAreaReposition(false, cameraX, cameraZ);
    }

    /**
     * Mixin generates this body to call ViewArea's getRenderChunkAt, which satisfies the bridge
     * interface.
     */
    @Override
    @Invoker("getRenderChunkAt")
    public abstract ChunkRenderDispatcher.RenderChunk elsewhere$getRenderChunkAt(BlockPos position);
}
