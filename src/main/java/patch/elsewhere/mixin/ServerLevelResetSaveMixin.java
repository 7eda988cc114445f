/*
 * Cancels ServerLevel.save at its head for any level whose saves DreamWorldLifecycleService
 * discards, whatever the progress, flush and skipSave arguments are; other levels save as normal.
 */
package patch.elsewhere.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProgressListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.world.DreamWorldLifecycleService;

@Mixin(ServerLevel.class)
public abstract class ServerLevelResetSaveMixin {

    @Inject(method = "save", at = @At("HEAD"), cancellable = true)
    private void elsewhere$discardResetWorldLevelSave(
            ProgressListener progress,
            boolean flush,
            boolean skipSave,
            CallbackInfo callback) {
        // The mixin instance is the level itself, so the cast yields the level being saved.
        ServerLevel level = (ServerLevel) (Object) this;
        if (DreamWorldLifecycleService.discardsWorldSaves(level)) {
            callback.cancel();
        }
    }
}
