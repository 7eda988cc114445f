/*
 * Attaches ClientShaderFogRenderer calls to IrisRenderingPipeline, targeted by name. The
 * reflection buffer is rendered once beginTranslucents returns. finalizeLevelRendering is
 * bracketed: the reflection source is restored and composite fog prepared at its start, and
 * composite depth is restored at its return.
 */
package patch.elsewhere.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.client.ClientShaderFogRenderer;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.pipeline.IrisRenderingPipeline", remap = false)
public abstract class OculusRenderingPipelineMixin {

    @Inject(method = "beginTranslucents", at = @At("RETURN"), remap = false)
    private void elsewhere$fogReflectionSource(CallbackInfo callbackInfo) {
        ClientShaderFogRenderer.renderReflectionBuffer();
    }

    /**
     * Within this hook, the reflection source is restored before the composite scene fog is
     * prepared.
     */
    @Inject(method = "finalizeLevelRendering", at = @At("HEAD"), remap = false)
    private void elsewhere$restoreReflectionSource(CallbackInfo callbackInfo) {
        ClientShaderFogRenderer.restoreReflectionSource();
        ClientShaderFogRenderer.prepareCompositeSceneFog();
    }

    @Inject(method = "finalizeLevelRendering", at = @At("RETURN"), remap = false)
    private void elsewhere$restoreCompositeSceneDepth(CallbackInfo callbackInfo) {
        ClientShaderFogRenderer.restoreCompositeSceneDepth();
    }
}
