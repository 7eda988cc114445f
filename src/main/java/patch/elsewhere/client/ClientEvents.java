/*
 * Forge client handlers that add a dream button to the in-bed chat screen, replace fog planes
 * while dream visuals apply, drive the shader fog renderer and reset dream state on logout. Each
 * frame, renderFog either leaves vanilla fog alone, clearing captured fog and recording NaN
 * diagnostics, or computes and captures near and far planes. The shader fog renderer gets its
 * projection at AFTER_SOLID_BLOCKS, which fires earlier in the frame than its AFTER_LEVEL render
 * call.
 */
package patch.elsewhere.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.InBedChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import patch.elsewhere.network.ElsewhereNetwork;
import patch.elsewhere.network.WorldVisualPacket;
import patch.elsewhere.world.FogLevel;

@Mod.EventBusSubscriber(modid = "elsewhere", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {
    }

    @SubscribeEvent
    public static void addDreamButton(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof InBedChatScreen screen)) return;

        AbstractWidget leaveBed = null;
        // The leave-bed button is found by matching its message text to the translated
        // "multiplayer.stopSleeping"; the first match wins, and no match falls back to fixed
        // coordinates.
        String leaveBedText = Component.m_237115_("multiplayer.stopSleeping").getString();
        for (GuiEventListener listener : event.getListenersList()) {
            if (listener instanceof AbstractWidget widget
                    && widget.m_6035_().getString().equals(leaveBedText)) {
                leaveBed = widget;
                break;
            }
        }

        int x;
        int y;
        int width;
        int height;
        if (leaveBed != null) {
            int originalX = leaveBed.m_252754_();
            int originalWidth = leaveBed.m_5711_();
            int gap = 4;
            // Splits the leave-bed button. With width 200 and gap 4, left and right are 98 each:
            // leave-bed shrinks to the left part and the dream button takes the right at the same
            // y and height. Each part is at least 40, so a width of 60 gives 40 + 40 and overflows
            // the original span.
            int leftWidth = Math.max(40, (originalWidth - gap) / 2);
            int rightWidth = Math.max(40, originalWidth - gap - leftWidth);
            leaveBed.m_93674_(leftWidth);
            x = originalX + leftWidth + gap;
            y = leaveBed.m_252907_();
            width = rightWidth;
            height = leaveBed.m_93694_();
        } else {
            // Fallback places a 98x20 button just right of the screen centre, 40 pixels above the
            // bottom edge.
            x = screen.f_96543_ / 2 + 2;
            y = screen.f_96544_ - 40;
            width = 98;
            height = 20;
        }

        event.addListener(Button.m_253074_(Component.m_237115_("button.elsewhere.dream"), button ->
                ElsewhereNetwork.requestDreamFromBed()).m_252987_(x, y, width, height).m_253136_());
    }

    @SubscribeEvent
    public static void renderFog(ViewportEvent.RenderFog event) {
        WorldVisualPacket visual = ClientDreamState.current();
        Minecraft minecraft = Minecraft.m_91087_();
        // Outside an applicable level, captured fog is cleared so the shader fog pass has nothing
        // stale to draw.
        if (!ClientDreamState.appliesTo(minecraft.f_91073_)) {
            ClientShaderFogRenderer.clearFrameFog();
            ClientWrapDiagnostics.recordFog(Float.NaN, Float.NaN, false);
            return;
        }
        boolean borderFog = ClientDreamState.closeInFogActive(minecraft);
        float nativeFar = event.getFarPlaneDistance();
        // DEFAULT fog with no border close-in keeps vanilla fog untouched.
        if (visual.fog() == FogLevel.DEFAULT && !borderFog) {
            ClientShaderFogRenderer.clearFrameFog();
            ClientWrapDiagnostics.recordFog(Float.NaN, Float.NaN, false);
            return;
        }

        // Under DEFAULT the event's own far plane is the base, so the border clamp can only pull
        // fog in from it.
        float baseFar = visual.fog() == FogLevel.DEFAULT ? nativeFar : visual.fog().farDistance();
        float far = ClientDreamState.fogDistance(minecraft, baseFar);
        // A DEFAULT clamp that does not come in closer than native changes nothing, so the handler
        // bows out.
        if (visual.fog() == FogLevel.DEFAULT && far >= nativeFar) {
            ClientShaderFogRenderer.clearFrameFog();
            ClientWrapDiagnostics.recordFog(Float.NaN, Float.NaN, false);
            return;
        }
        // Near is 4% of far with a 0.25 floor: far 6 gives 0.25 (not 0.24), far 100 gives 4.
        float near = Math.max(0.25F, far * 0.04F);
        // NONE fog with no border tightening captures no shader fog, yet diagnostics still record
        // true and the event planes are still set.
        if (visual.fog() == FogLevel.NONE && far >= baseFar) {
            ClientShaderFogRenderer.clearFrameFog();
        } else {
            ClientShaderFogRenderer.captureFrameFog(near, far);
        }
        ClientWrapDiagnostics.recordFog(near, far, true);
        // Captured fog and diagnostics are already recorded by this point. The confirmed check
        // means an unknown shader state still gets the planes set below.
        if (ClientRendererCompatibility.usesConfirmedActiveShaderPack()) {
            // Leave the fog planes to an active shader pack.
            return;
        }
        event.setNearPlaneDistance(near);
        event.setFarPlaneDistance(far);
        // Forge applies the changed fog planes only when RenderFog is cancelled.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void renderShaderFog(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) {
            ClientShaderFogRenderer.captureProjection(event.getProjectionMatrix());
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        ClientShaderFogRenderer.render(event.getProjectionMatrix());
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Tears down renderer resources. A cleared packet then makes accept reset the trackers,
        // the guard and the debug renderer.
        ClientShaderFogRenderer.destroy();
        ClientWrapRenderGuard.destroy();
        ClientWrapDiagnostics.clear();
        ClientDreamState.accept(WorldVisualPacket.clear());
    }
}
