/*
 * Records a player's location, game mode, inventory, ender chest, food, abilities, effects,
 * vitals, experience, capability data and respawn point, so that the same player can be put back
 * into that state later. capture or captureAt builds a snapshot from a live player. applyState or
 * its narrower restore methods write the snapshot back onto a player. save and load move it to and
 * from a versioned tag. After capture, only the inventory, ender chest, selected slot, experience,
 * capabilities and food can change, through captureInventoryAndExperience and captureFood; every
 * other field is fixed when the snapshot is built.
 */
package patch.elsewhere.dream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import patch.elsewhere.world.WorldConfigRepository;

public final class WakingSnapshot {
    /**
     * load accepts any version from 1 up to this value. Respawn fields are read only from version
     * 2 on, and the Capabilities tag only from version 3 on.
     */
    public static final int FORMAT_VERSION = 3;

    private final String dimension;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final String gameMode;
    /**
     * These fields are not final because captureInventoryAndExperience and captureFood overwrite
     * them on an existing snapshot.
     */
    private ListTag inventory;
    private ListTag enderChest;
    private CompoundTag food;
    private final CompoundTag abilities;
    private final ListTag effects;
    private final float health;
    private final float absorption;
    private final int air;
    private final int fireTicks;
    private final int frozenTicks;
    private float experienceProgress;
    private int experienceLevel;
    private int totalExperience;
    private int selectedSlot;
    private CompoundTag capabilities;
    private final String respawnDimension;
    private final BlockPos respawnPosition;
    private final float respawnAngle;
    private final boolean respawnForced;

    private WakingSnapshot(String dimension, double x, double y, double z, float yaw, float pitch,
                           String gameMode, ListTag inventory, ListTag enderChest,
                           CompoundTag food, CompoundTag abilities, ListTag effects,
                           float health, float absorption, int air, int fireTicks, int frozenTicks,
                           float experienceProgress, int experienceLevel, int totalExperience, int selectedSlot,
                           CompoundTag capabilities, String respawnDimension, BlockPos respawnPosition,
                           float respawnAngle, boolean respawnForced) {
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.gameMode = gameMode;
        this.inventory = inventory;
        this.enderChest = enderChest;
        this.food = food;
        this.abilities = abilities;
        this.effects = effects;
        this.health = health;
        this.absorption = absorption;
        this.air = air;
        this.fireTicks = fireTicks;
        this.frozenTicks = frozenTicks;
        this.experienceProgress = experienceProgress;
        this.experienceLevel = experienceLevel;
        this.totalExperience = totalExperience;
        this.selectedSlot = selectedSlot;
        // A null capabilities tag becomes an empty tag, so save and restoreCapabilities never
        // receive null.
        this.capabilities = capabilities == null ? new CompoundTag() : capabilities;
        this.respawnDimension = respawnDimension;
        // A null respawn position stays null. save then leaves out the RespawnPosition key, and
        // load returns null when that key is absent, so the null survives a round trip.
        this.respawnPosition = respawnPosition == null ? null : respawnPosition.m_7949_();
        this.respawnAngle = respawnAngle;
        this.respawnForced = respawnForced;
    }

    /**
     * Takes the dimension id and coordinates from the player's current level and position, then
     * hands everything to captureAt.
     */
    public static WakingSnapshot capture(ServerPlayer player) {
        return captureAt(player, player.m_284548_().m_46472_().m_135782_(),
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), player.m_146909_());
    }

    /**
     * Lets the caller record a location that differs from where the player stands, while every
     * other value is still read from the player at call time. Each active effect is written into
     * its own compound and added to the effects list.
     */
    public static WakingSnapshot captureAt(ServerPlayer player, ResourceLocation dimension,
                                           double x, double y, double z, float yaw, float pitch) {
        CompoundTag food = new CompoundTag();
        player.m_36324_().m_38719_(food);
        CompoundTag abilities = new CompoundTag();
        player.m_150110_().m_35945_(abilities);
        ListTag effects = new ListTag();
        for (MobEffectInstance effect : player.m_21220_()) {
            effects.add(effect.m_19555_(new CompoundTag()));
        }
        // A null respawn dimension is stored as an empty string. restoreRespawnPoint treats a
        // blank value as no saved respawn point and uses the overworld fallback instead.
        ResourceKey<Level> respawnDimension = player.m_8963_();
        BlockPos respawnPosition = player.m_8961_();
        return new WakingSnapshot(
                dimension.toString(), x, y, z, yaw, pitch,
                player.f_8941_.m_9290_().m_46405_(),
                player.m_150109_().m_36026_(new ListTag()),
                player.m_36327_().m_7927_(),
                food, abilities, effects,
                player.m_21223_(), player.m_6103_(), player.m_20146_(),
                player.m_20094_(), player.m_146888_(),
                player.f_36080_, player.f_36078_, player.f_36079_, player.m_150109_().f_35977_,
                DreamCapabilityState.capture(player),
                respawnDimension == null ? "" : respawnDimension.m_135782_().toString(),
                respawnPosition, player.m_8962_(), player.m_8964_());
    }

    /**
     * Restores everything, including inventory, food and experience.
     */
    public void applyState(ServerPlayer player) {
        applyState(player, true, true, true);
    }

    /**
     * Inventory, food and experience can each be skipped. Capabilities, game mode, abilities,
     * effects, vitals and the respawn point are always written back. Inventory is restored before
     * capabilities, and experience after effects.
     */
    public void applyState(ServerPlayer player, boolean restoreInventory, boolean restoreFood, boolean restoreExperience) {
        if (restoreInventory) {
            restoreInventory(player);
        }
        if (restoreFood) {
            restoreFood(player);
        }
        DreamCapabilityState.restore(player, capabilities);
        // If the stored name does not match a game type, the player is put in SURVIVAL.
        GameType restoredMode = GameType.m_46402_(gameMode, GameType.SURVIVAL);
        player.m_143403_(restoredMode);
        player.m_150110_().m_35950_(abilities.m_6426_());
        // Clears the player's state through m_21219_ first, then adds back each stored effect.
        // Entries that parse to null are skipped rather than failing the whole restore.
        player.m_21219_();
        for (int index = 0; index < effects.size(); index++) {
            MobEffectInstance effect = MobEffectInstance.m_19560_(effects.m_128728_(index));
            if (effect != null) {
                player.m_7292_(effect);
            }
        }
        if (restoreExperience) {
            restoreExperience(player);
        }
        player.m_20301_(air);
        player.m_7311_(fireTicks);
        player.m_146917_(frozenTicks);
        player.m_7911_(absorption);
        // Health is clamped between 0.1 and the cap returned by m_21233_. With a cap of 20, a
        // stored 30 becomes 20 and a stored 0 becomes 0.1.
        player.m_21153_(Math.max(0.1F, Math.min(health, player.m_21233_())));
        player.f_19789_ = 0.0F;
        player.m_20334_(0.0, 0.0, 0.0);
        // The respawn point is reset on every applyState call, whatever the three flags are.
        restoreRespawnPoint(player);
        player.m_6885_();
        player.f_36095_.m_38946_();
    }

    public void restoreInventory(ServerPlayer player) {
        player.m_150109_().m_6211_();
        player.m_150109_().m_36035_(inventory.m_6426_());
        // The stored slot index is clamped to 0..8. For example, 12 becomes 8 and -1 becomes 0.
        player.m_150109_().f_35977_ = Math.max(0, Math.min(8, selectedSlot));
        player.m_36327_().m_7797_(enderChest.m_6426_());
        player.f_36095_.m_38946_();
    }

    public void restoreFood(ServerPlayer player) {
        player.m_36324_().m_38715_(food.m_6426_());
    }

    public void restoreExperience(ServerPlayer player) {
        player.f_36080_ = experienceProgress;
        player.f_36078_ = experienceLevel;
        player.f_36079_ = totalExperience;
    }

    /**
     * Refreshes the inventory, ender chest, selected slot, all three experience values and
     * capabilities from the player's current state. Position, effects, food and vitals are left as
     * they were at capture.
     */
    public void captureInventoryAndExperience(ServerPlayer player) {
        inventory = player.m_150109_().m_36026_(new ListTag());
        enderChest = player.m_36327_().m_7927_();
        selectedSlot = player.m_150109_().f_35977_;
        experienceProgress = player.f_36080_;
        experienceLevel = player.f_36078_;
        totalExperience = player.f_36079_;
        capabilities = DreamCapabilityState.capture(player);
    }

    public void restoreCapabilities(ServerPlayer player) {
        DreamCapabilityState.restore(player, capabilities);
    }

    /**
     * Replaces the stored hunger state with the player's current food data.
     */
    public void captureFood(ServerPlayer player) {
        CompoundTag updatedFood = new CompoundTag();
        player.m_36324_().m_38719_(updatedFood);
        food = updatedFood;
    }

    /**
     * Reapplies the saved respawn point only if four conditions hold: the dimension string is not
     * blank, it parses to a non-null id, the world config does not list it as a dream dimension,
     * and the server has a level for that key. If any of these fails, control falls through to the
     * overworld fallback.
     */
    public void restoreRespawnPoint(ServerPlayer player) {
        WorldConfigRepository.Snapshot config = WorldConfigRepository.get().snapshot();
        if (!respawnDimension.isBlank()) {
            ResourceLocation id = ResourceLocation.m_135820_(respawnDimension);
            if (id != null && !config.isDreamDimension(id)) {
                ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
                if (player.f_8924_.m_129880_(key) != null) {
                    player.m_9158_(key, respawnPosition, respawnAngle, respawnForced, false);
                    return;
                }
            }
        }
        // Fallback: the respawn point is set in Level.f_46428_ at the overworld level's m_220360_
        // position, with angle 0 and not forced.
        ServerLevel overworld = player.f_8924_.m_129783_();
        player.m_9158_(Level.f_46428_, overworld.m_220360_(), 0.0F, false, false);
    }

    /**
     * Builds a new id from the stored dimension string on each call.
     */
    public ResourceLocation dimensionId() {
        return new ResourceLocation(dimension);
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }

    public float yaw() {
        return yaw;
    }

    public float pitch() {
        return pitch;
    }

    /**
     * Writes every field under a fixed key, stamped with the current FORMAT_VERSION, so load can
     * check the version before reading anything.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Version", FORMAT_VERSION);
        tag.m_128359_("Dimension", dimension);
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("Yaw", yaw);
        tag.m_128350_("Pitch", pitch);
        tag.m_128359_("GameMode", gameMode);
        tag.m_128365_("Inventory", inventory.m_6426_());
        tag.m_128365_("EnderChest", enderChest.m_6426_());
        tag.m_128365_("Food", food.m_6426_());
        tag.m_128365_("Abilities", abilities.m_6426_());
        tag.m_128365_("Effects", effects.m_6426_());
        tag.m_128350_("Health", health);
        tag.m_128350_("Absorption", absorption);
        tag.m_128405_("Air", air);
        tag.m_128405_("FireTicks", fireTicks);
        tag.m_128405_("FrozenTicks", frozenTicks);
        tag.m_128350_("ExperienceProgress", experienceProgress);
        tag.m_128405_("ExperienceLevel", experienceLevel);
        tag.m_128405_("TotalExperience", totalExperience);
        tag.m_128405_("SelectedSlot", selectedSlot);
        tag.m_128365_("Capabilities", capabilities.m_6426_());
        tag.m_128359_("RespawnDimension", respawnDimension);
        if (respawnPosition != null) {
            tag.m_128356_("RespawnPosition", respawnPosition.m_121878_());
        }
        tag.m_128350_("RespawnAngle", respawnAngle);
        tag.m_128379_("RespawnForced", respawnForced);
        return tag;
    }

    /**
     * Rejects versions outside 1..FORMAT_VERSION with IllegalArgumentException. Older versions get
     * defaults for fields they lack. For example, a version 1 tag gets an empty capabilities tag,
     * a blank respawn dimension, a null position, angle 0 and not forced.
     */
    public static WakingSnapshot load(CompoundTag tag) {
        int version = tag.m_128451_("Version");
        if (version < 1 || version > FORMAT_VERSION) {
            throw new IllegalArgumentException("Unsupported waking snapshot version " + version);
        }
        return new WakingSnapshot(
                tag.m_128461_("Dimension"), tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"),
                tag.m_128457_("Yaw"), tag.m_128457_("Pitch"), tag.m_128461_("GameMode"),
                tag.m_128437_("Inventory", Tag.TAG_COMPOUND),
                tag.m_128437_("EnderChest", Tag.TAG_COMPOUND),
                tag.m_128469_("Food"), tag.m_128469_("Abilities"),
                tag.m_128437_("Effects", Tag.TAG_COMPOUND),
                tag.m_128457_("Health"), tag.m_128457_("Absorption"), tag.m_128451_("Air"),
                tag.m_128451_("FireTicks"), tag.m_128451_("FrozenTicks"),
                tag.m_128457_("ExperienceProgress"), tag.m_128451_("ExperienceLevel"),
                tag.m_128451_("TotalExperience"), tag.m_128451_("SelectedSlot"),
                version >= 3 ? tag.m_128469_("Capabilities") : new CompoundTag(),
                version >= 2 ? tag.m_128461_("RespawnDimension") : "",
                version >= 2 && tag.m_128441_("RespawnPosition")
                        ? BlockPos.m_122022_(tag.m_128454_("RespawnPosition")) : null,
                version >= 2 ? tag.m_128457_("RespawnAngle") : 0.0F,
                version >= 2 && tag.m_128471_("RespawnForced"));
    }
}
