/*
 * Keeps dream state per player and per group in a SavedData on the overworld. The state is a map
 * from player UUID to group name to a compound with optional "Items" and "Food" sub-tags. saveFrom
 * copies the live player's state into the map and marks the data changed. loadInto writes the
 * stored state back onto the player, or resets the player to empty defaults when nothing is
 * stored. The save override flattens the nested map into an "Entries" list and load rebuilds the
 * map from it. The items and hunger flags let each half be stored or restored on its own.
 */
package patch.elsewhere.dream;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import net.minecraft.world.level.saveddata.SavedData;

/**
 * PERSISTENT dream state per player and inventory group: items (inventory, ender chest, selected
 * slot, experience) and food. Hunger uses the same group names. Saved on the overworld as
 * elsewhere_dream_player_state.
 */
public final class DreamPlayerStateData extends SavedData {
    /**
     * Name of the saved-data file passed to the data storage; a different name reads and writes a
     * different file.
     */
    private static final String DATA_NAME = "elsewhere_dream_player_state";

    /**
     * Outer key is the player UUID, inner key the group name, so two players using the same group
     * name never share state.
     */
    private final Map<UUID, Map<String, CompoundTag>> states = new HashMap<>();

    public static DreamPlayerStateData get(MinecraftServer server) {
        // Fetched from the overworld's data storage with load as the reader for an existing file
        // and the constructor as the fallback, so every caller shares one instance per server.
        return server.m_129783_().m_8895_()
                .m_164861_(DreamPlayerStateData::load, DreamPlayerStateData::new, DATA_NAME);
    }

    /**
     * A group with nothing stored yet starts empty: no items, no experience and full food, so the
     * first visit never copies waking items into the persistent store.
     */
    public void loadInto(ServerPlayer player, String group, boolean items, boolean hunger) {
        // The Map.of() fallback lets an unknown player reach a null stored tag without creating
        // map entries, so reading never adds to states.
        CompoundTag stored = states.getOrDefault(player.m_20148_(), Map.of()).get(group);
        if (items) {
            if (stored != null && stored.m_128441_("Items")) {
                CompoundTag state = stored.m_128469_("Items");
                player.m_150109_().m_6211_();
                player.m_150109_().m_36035_(state.m_128437_("Inventory", Tag.TAG_COMPOUND).m_6426_());
                // Clamped to 0..8, the hotbar range; a stored 12 becomes 8 and a stored -1 becomes
                // 0.
                player.m_150109_().f_35977_ = Math.max(0, Math.min(8, state.m_128451_("SelectedSlot")));
                player.m_36327_().m_7797_(state.m_128437_("EnderChest", Tag.TAG_COMPOUND).m_6426_());
                player.f_36080_ = state.m_128457_("ExperienceProgress");
                player.f_36078_ = state.m_128451_("ExperienceLevel");
                player.f_36079_ = state.m_128451_("TotalExperience");
            } else {
                player.m_150109_().m_6211_();
                player.m_36327_().m_6211_();
                player.f_36080_ = 0.0F;
                player.f_36078_ = 0;
                player.f_36079_ = 0;
            }
            player.f_36095_.m_38946_();
        }
        if (hunger) {
            if (stored != null && stored.m_128441_("Food")) {
                player.m_36324_().m_38715_(stored.m_128469_("Food").m_6426_());
            } else {
                // Food level 20, saturation 5.0 and exhaustion 0.0 are the values a fresh vanilla
                // FoodData holds.
                player.m_36324_().m_38705_(20);
                player.m_36324_().m_38717_(5.0F);
                player.m_36324_().m_150378_(0.0F);
            }
        }
    }

    public void saveFrom(ServerPlayer player, String group, boolean items, boolean hunger) {
        // With both flags off, nothing is stored and the data is not marked changed, so no empty
        // group entry is created.
        if (!items && !hunger) {
            return;
        }
        // An existing group tag is reused. Saving only items therefore keeps an earlier "Food"
        // entry, and saving only hunger keeps earlier "Items".
        CompoundTag stored = states.computeIfAbsent(player.m_20148_(), owner -> new HashMap<>())
                .computeIfAbsent(group, name -> new CompoundTag());
        if (items) {
            CompoundTag state = new CompoundTag();
            state.m_128365_("Inventory", player.m_150109_().m_36026_(new ListTag()));
            state.m_128405_("SelectedSlot", player.m_150109_().f_35977_);
            state.m_128365_("EnderChest", player.m_36327_().m_7927_());
            state.m_128350_("ExperienceProgress", player.f_36080_);
            state.m_128405_("ExperienceLevel", player.f_36078_);
            state.m_128405_("TotalExperience", player.f_36079_);
            stored.m_128365_("Items", state);
        }
        if (hunger) {
            CompoundTag food = new CompoundTag();
            player.m_36324_().m_38719_(food);
            stored.m_128365_("Food", food);
        }
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Each player and group pair becomes one entry; two players with groups "a" and "b" each
        // produce four entries.
        ListTag entries = new ListTag();
        for (Map.Entry<UUID, Map<String, CompoundTag>> player : states.entrySet()) {
            for (Map.Entry<String, CompoundTag> group : player.getValue().entrySet()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128362_("Player", player.getKey());
                entry.m_128359_("Group", group.getKey());
                entry.m_128365_("State", group.getValue().m_6426_());
                entries.add(entry);
            }
        }
        tag.m_128365_("Entries", entries);
        return tag;
    }

    private static DreamPlayerStateData load(CompoundTag tag) {
        DreamPlayerStateData data = new DreamPlayerStateData();
        ListTag entries = tag.m_128437_("Entries", Tag.TAG_COMPOUND);
        for (int index = 0; index < entries.size(); index++) {
            CompoundTag entry = entries.m_128728_(index);
            // Entries without a Player UUID are skipped instead of failing the whole load.
            if (!entry.m_128403_("Player")) {
                continue;
            }
            // Entries for the same player merge into one inner map; if a player and group pair
            // appears twice, the last entry read wins.
            data.states.computeIfAbsent(entry.m_128342_("Player"), owner -> new HashMap<>())
                    .put(entry.m_128461_("Group"), entry.m_128469_("State").m_6426_());
        }
        return data;
    }
}
