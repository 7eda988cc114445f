package patch.elsewhere.dream;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Captures and restores the player's Forge capabilities through the mixin bridge. Without the
 * bridge (mixin not applied) capture gives an empty tag and restore does nothing.
 */
public final class DreamCapabilityState {
    /**
     * Capability ids containing one of these words are treated as item storage and emptied for an
     * ISOLATED dream; all other capabilities keep their data.
     */
    private static final String[] INVENTORY_WORDS = {"inventory", "curio", "backpack", "item"};

    private DreamCapabilityState() {}

    public static CompoundTag capture(ServerPlayer player) {
        if (player instanceof PlayerCapabilitySnapshotBridge bridge) {
            CompoundTag capabilities = bridge.elsewhere$captureCapabilities();
            return capabilities == null ? new CompoundTag() : capabilities;
        }
        return new CompoundTag();
    }

    public static void restore(ServerPlayer player, CompoundTag capabilities) {
        if (capabilities != null && player instanceof PlayerCapabilitySnapshotBridge bridge) {
            bridge.elsewhere$restoreCapabilities(capabilities);
        }
    }

    /**
     * Forge skips ids missing from the tag, so each inventory-like id is handed an empty compound,
     * which item handlers read as "all slots empty". The waking copy stays in the snapshot.
     */
    public static void clearIsolatedInventoryCapabilities(ServerPlayer player) {
        if (!(player instanceof PlayerCapabilitySnapshotBridge bridge)) {
            return;
        }
        CompoundTag current = bridge.elsewhere$captureCapabilities();
        if (current == null) {
            return;
        }
        CompoundTag cleared = new CompoundTag();
        boolean any = false;
        for (String key : current.m_128431_()) {
            if (current.m_128423_(key) instanceof CompoundTag && isInventoryLike(key)) {
                cleared.m_128365_(key, new CompoundTag());
                any = true;
            }
        }
        if (any) {
            bridge.elsewhere$restoreCapabilities(cleared);
        }
    }

    private static boolean isInventoryLike(String key) {
        String lower = key.toLowerCase(Locale.ROOT);
        for (String word : INVENTORY_WORDS) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
