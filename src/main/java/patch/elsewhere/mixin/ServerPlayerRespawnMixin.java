/*
 * Blocks setting a respawn position inside a dream dimension unless DreamManager allows it for
 * that player and dimension. The check runs at the head of the five-argument setRespawnPosition. A
 * blocked call is cancelled and, when asked, the player is sent a translatable message.
 */
package patch.elsewhere.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.dream.DreamManager;
import patch.elsewhere.world.WorldConfigRepository;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerRespawnMixin {

    @Inject(
            method = "setRespawnPosition(Lnet/minecraft/resources/ResourceKey;Lnet/minecraft/core/BlockPos;FZZ)V",
            at = @At("HEAD"),
            cancellable = true)
    private void elsewhere$rejectDreamRespawn(
            ResourceKey<Level> dimension,
            BlockPos position,
            float angle,
            boolean forced,
            boolean sendMessage,
            CallbackInfo callback) {
        // A null position or dimension, or a dimension that WorldConfigRepository's current
        // snapshot does not list as a dream dimension, lets the original method run unchanged.
        if (position == null || dimension == null
                || !WorldConfigRepository.get().snapshot().isDreamDimension(dimension.m_135782_())) {
            return;
        }

        ServerPlayer player = (ServerPlayer) (Object) this;
        if (DreamManager.get(player.f_8924_).allowsDreamRespawn(player, dimension)) {
            return;
        }

        // The message key is sent only when sendMessage is true, with false as m_5661_'s second
        // argument; the cancel happens either way.
        if (sendMessage) {
            player.m_5661_(Component.m_237115_("message.elsewhere.respawn_blocked"), false);
        }
        callback.cancel();
    }
}
