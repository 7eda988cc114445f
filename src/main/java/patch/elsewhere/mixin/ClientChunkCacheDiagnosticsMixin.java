/*
 * Brackets each client chunk cache view-center update with two diagnostic reports, passing true at
 * the start and false on return with the same section coordinates, so the diagnostics can pair the
 * before and after of one update.
 */
package patch.elsewhere.mixin;

import net.minecraft.client.multiplayer.ClientChunkCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.client.ClientWrapDiagnostics;

@Mixin(ClientChunkCache.class)
public abstract class ClientChunkCacheDiagnosticsMixin {
    @Inject(method = "updateViewCenter", at = @At("HEAD"))
    private void elsewhere$diagnosticCenterHead(int sectionX, int sectionZ, CallbackInfo callback) {
        ClientWrapDiagnostics.onChunkCacheCenter(true, sectionX, sectionZ);
    }

    @Inject(method = "updateViewCenter", at = @At("RETURN"))
    private void elsewhere$diagnosticCenterReturn(int sectionX, int sectionZ, CallbackInfo callback) {
        ClientWrapDiagnostics.onChunkCacheCenter(false, sectionX, sectionZ);
    }
}
