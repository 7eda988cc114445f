/*
 * Skips writing a chunk's entities to disk whenever the lifecycle service says this level's saves
 * are to be discarded, by cancelling storeEntities before it does anything; other levels save as
 * usual.
 */
package patch.elsewhere.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.storage.EntityStorage;
import net.minecraft.world.level.entity.ChunkEntities;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.world.DreamWorldLifecycleService;

@Mixin(EntityStorage.class)
public abstract class EntityStorageResetSaveMixin {
    /**
     * The level this storage belongs to, used as the key for the discard check.
     */
    @Shadow @Final private ServerLevel f_156538_;

    @Inject(method = "storeEntities", at = @At("HEAD"), cancellable = true)
    private void elsewhere$discardResetWorldEntitySave(ChunkEntities<Entity> entities,
            CallbackInfo callback) {
        if (DreamWorldLifecycleService.discardsWorldSaves(this.f_156538_)) {
            callback.cancel();
        }
    }
}
