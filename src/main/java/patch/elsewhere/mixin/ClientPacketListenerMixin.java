/*
 * Intercepts the server's time packet when a time-controlled dream applies to the client level, so
 * the server clock cannot overwrite the dream time. With no level, or when the dream doesn't
 * apply, vanilla handling runs unchanged.
 */
package patch.elsewhere.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.client.ClientDreamState;

@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {
    @Inject(method = "handleSetTime", at = @At("HEAD"), cancellable = true)
    private void elsewhere$keepConfiguredDreamTime(ClientboundSetTimePacket packet, CallbackInfo callback) {
        ClientLevel level = ((ClientPacketListener) (Object) this).m_105147_();
        if (level == null
                || !ClientDreamState.appliesTo(level)
                || !ClientDreamState.current().timeControlled()) {
            return;
        }
        // One value from the packet is still passed to the level before the dream day time, and
        // cancelling afterwards skips vanilla's own handling.
        level.m_104637_(packet.m_133358_());
        level.m_104746_(ClientDreamState.dayTime());
        callback.cancel();
    }
}
