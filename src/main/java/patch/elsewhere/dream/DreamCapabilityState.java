package patch.elsewhere.dream;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Captures and restores the player's Forge capabilities through the mixin bridge.
 */
public final class DreamCapabilityState {
    /**
     * Capability ids containing one of these words are treated as item storage and emptied for an
     * ISOLATED dream; all other capabilities keep their data.
     */
    private static final String[] INVENTORY_WORDS = {"inventory", "curio", "backpack", "item"};

    private DreamCapabilityState() {}

    public static CompoundTag capture(ServerPlayer player) {
        return ((PlayerCapabilitySnapshotBridge) player).elsewhere$captureCapabilities();
    }

    public static void restore(ServerPlayer player, CompoundTag capabilities) {
        ((PlayerCapabilitySnapshotBridge) player).elsewhere$restoreCapabilities(capabilities);
    }

    /**
     * Forge skips ids missing from the tag, so each inventory-like id is handed an empty compound,
     * which item handlers read as "all slots empty". The waking copy stays in the snapshot.
     */
    public static void clearIsolatedInventoryCapabilities(ServerPlayer player) {
        PlayerCapabilitySnapshotBridge bridge = (PlayerCapabilitySnapshotBridge) player;
        CompoundTag current = bridge.elsewhere$captureCapabilities();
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
