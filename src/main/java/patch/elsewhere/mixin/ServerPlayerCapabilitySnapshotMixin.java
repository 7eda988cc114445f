/*
 * Implements PlayerCapabilitySnapshotBridge for ServerPlayer by copying capability data out with
 * serializeCaps and back in with deserializeCaps.
 */
package patch.elsewhere.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

import patch.elsewhere.dream.PlayerCapabilitySnapshotBridge;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerCapabilitySnapshotMixin extends Player implements PlayerCapabilitySnapshotBridge {

    /**
     * The constructor exists only so the class can extend Player and call serializeCaps and
     * deserializeCaps directly.
     */
    protected ServerPlayerCapabilitySnapshotMixin(Level level, BlockPos position, float yaw, GameProfile profile) {
        super(level, position, yaw, profile);
    }

    @Override
    public CompoundTag elsewhere$captureCapabilities() {
        CompoundTag capabilities = this.serializeCaps();
        // A null result becomes a new empty tag; otherwise m_6426_ is applied to the result before
        // it is returned.
        return capabilities == null ? new CompoundTag() : capabilities.m_6426_();
    }

    @Override
    public void elsewhere$restoreCapabilities(CompoundTag capabilities) {
        if (capabilities != null) {
            // A null argument is ignored and current capabilities stay as they are; otherwise
            // m_6426_ is applied before deserializeCaps runs.
            this.deserializeCaps(capabilities.m_6426_());
        }
    }
}
