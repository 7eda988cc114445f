package patch.elsewhere.dream;

import net.minecraft.nbt.CompoundTag;

/** Implemented on ServerPlayer by ServerPlayerCapabilitySnapshotMixin (Forge serializeCaps/deserializeCaps). */
public interface PlayerCapabilitySnapshotBridge {
    CompoundTag elsewhere$captureCapabilities();

    void elsewhere$restoreCapabilities(CompoundTag capabilities);
}
