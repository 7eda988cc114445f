/*
 * Hooks the head of bind on the GlFramebuffer class named by its full string and hands that
 * framebuffer instance to ClientShaderFogRenderer before each bind.
 */
package patch.elsewhere.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.client.ClientShaderFogRenderer;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.gl.framebuffer.GlFramebuffer", remap = false)
public abstract class OculusFramebufferMixin {

    @Inject(method = "bind", at = @At("HEAD"), remap = false)
    private void elsewhere$beforeFramebufferBind(CallbackInfo callbackInfo) {
        ClientShaderFogRenderer.beforeOculusFramebufferBind(this);
    }
}
