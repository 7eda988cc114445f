/*
 * Cancels SectionStorage.setDirty whenever this storage's height accessor is a ServerLevel whose
 * saves DreamWorldLifecycleService discards, so section changes in such levels are never marked
 * dirty.
 */
package patch.elsewhere.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.storage.SectionStorage;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.world.DreamWorldLifecycleService;

@Mixin(SectionStorage.class)
public abstract class SectionStorageResetSaveMixin {

    /**
     * Only this field's runtime type is checked; an accessor that is not a ServerLevel lets
     * setDirty proceed unchanged.
     */
    @Shadow
    @Final
    protected LevelHeightAccessor f_156618_;

    @Inject(method = "setDirty", at = @At("HEAD"), cancellable = true)
    private void elsewhere$discardResetWorldSectionDirty(long sectionKey, CallbackInfo callback) {
        if (f_156618_ instanceof ServerLevel level && DreamWorldLifecycleService.discardsWorldSaves(level)) {
            callback.cancel();
        }
    }
}
