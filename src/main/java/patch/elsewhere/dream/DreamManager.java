/*
 * Runs per-server dream sessions. A player enters a configured dream dimension while a
 * DreamBodyEntity stands in for them at their bed or position, and waking restores a captured
 * WakingSnapshot. begin and adoptUnexpectedDreamEntry create a DreamSession, journal it through
 * DreamJournal, spawn the body, apply the destination's DreamGameplayPolicy and move the player.
 * tickPlayer, guardDreamer and the event hooks wake the player when the rules on body, bed,
 * dimension, damage or logout require it. Per-player state lives in maps keyed by owner UUID, and
 * the journal is written before the player is moved so a restarted manager can recover the
 * session. wake clears those maps and deletes the journal only once the waking state is restored.
 */
package patch.elsewhere.dream;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import patch.elsewhere.Config;
import patch.elsewhere.Elsewhere;
import patch.elsewhere.border.BorderMath;
import patch.elsewhere.border.DreamBoundaryService;
import patch.elsewhere.entity.DreamBodyEntity;
import patch.elsewhere.network.ElsewhereNetwork;
import patch.elsewhere.registry.ModEntities;
import patch.elsewhere.world.DreamGameplayPolicy;
import patch.elsewhere.world.DreamHungerMode;
import patch.elsewhere.world.DreamInventoryMode;
import patch.elsewhere.world.DreamWorldLifecycleService;
import patch.elsewhere.world.WorldConfigRepository;
import patch.elsewhere.world.WorldDefinition;

public final class DreamManager {
    /**
     * One manager per server, created lazily by get and removed by shutdown; computeIfAbsent runs
     * under the synchronized wrapper's lock.
     */
    private static final Map<MinecraftServer, DreamManager> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    private final MinecraftServer server;
    private final DreamJournal journal;
    /**
     * Active sessions by owner UUID, seeded from the journal at construction; membership here is
     * what isDreaming and hasSession report.
     */
    private final Map<UUID, DreamSession> sessions = new HashMap<>();
    /**
     * Entry positions to re-enforce for a few ticks after begin teleports the player; see
     * confirmConfiguredEntrySpawn.
     */
    private final Map<UUID, PendingDreamSpawn> pendingEntrySpawns = new HashMap<>();
    /**
     * Owners currently inside teleportForWake's teleport call; allowsWakingTransfer exposes this
     * to other code during that call.
     */
    private final Set<UUID> authorizedWakeTransfers = new HashSet<>();
    /**
     * Owners whose session is registered but whose dream state is not yet prepared; their wake
     * saves no persistent dream state.
     */
    private final Set<UUID> unpreparedDreamers = new HashSet<>();
    /**
     * Waking states recorded by prepareExternalDreamIngress and consumed when the player is next
     * found in the matching dream dimension; tickPlayer drops entries older than 40 ticks while
     * the player is outside dream worlds.
     */
    private final Map<UUID, PendingDreamIngress> pendingIngress = new HashMap<>();
    private final RandomSource random = RandomSource.m_216327_();

    /**
     * Loads every unfinished journaled session so owners count as dreaming before they log in; if
     * two journal entries share an owner, the one read later replaces the earlier.
     */
    private DreamManager(MinecraftServer server) {
        this.server = server;
        this.journal = new DreamJournal(server);
        for (DreamSession session : journal.readAll()) {
            sessions.put(session.owner(), session);
        }
        if (!sessions.isEmpty()) {
            Elsewhere.LOGGER.warn("Loaded {} unfinished dream session journal(s); players will be recovered safely.", sessions.size());
        }
    }

    /**
     * Returns the single manager for this server, constructing it and reading the journal on first
     * use.
     */
    public static DreamManager get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, DreamManager::new);
    }

    public boolean isDreaming(ServerPlayer player) {
        return sessions.containsKey(player.m_20148_());
    }

    public boolean hasSession(UUID owner) {
        return sessions.containsKey(owner);
    }

    /**
     * Eligible only for a non-null player for whom m_213877_ is false, who is not already
     * dreaming, and who is not standing in a configured dream world, and only when at least one
     * starter world's level exists on this server.
     */
    public boolean isEligibleForDreamBed(ServerPlayer player) {
        if (player == null || player.m_213877_() || isDreaming(player)) {
            return false;
        }
        WorldConfigRepository.Snapshot config = WorldConfigRepository.get().snapshot();
        if (config.world(player.m_284548_()).isPresent()) {
            return false;
        }
        for (WorldDefinition starter : config.starters()) {
            if (server.m_129880_(starter.dimensionKey()) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only during teleportForWake's teleport call for this player.
     */
    public boolean allowsWakingTransfer(ServerPlayer player) {
        return authorizedWakeTransfers.contains(player.m_20148_());
    }

    public Optional<DreamSession> session(UUID owner) {
        return Optional.ofNullable(sessions.get(owner));
    }

    /**
     * Resends visuals to each online dreamer and wakes any whose current level is no longer a
     * configured dream world. The key set is copied because wake removes entries from sessions
     * during the loop; offline owners are skipped.
     */
    public void refreshActiveVisuals() {
        WorldConfigRepository.Snapshot config = WorldConfigRepository.get().snapshot();
        for (UUID owner : List.copyOf(sessions.keySet())) {
            ServerPlayer player = server.m_6846_().m_11259_(owner);
            if (player == null) {
                continue;
            }
            Optional<WorldDefinition> world = config.world(player.m_284548_());
            if (world.isPresent()) {
                ElsewhereNetwork.sendVisuals(player, world.get());
            } else {
                wake(player, WakeReason.DIMENSION_ESCAPE);
            }
        }
    }

    /**
     * Per-tick dispatch: a dreamer gets the entry-spawn guard and the dream rules; a player
     * without a session found in a dream world is adopted as a dreamer; anyone else has a
     * dream-dimension respawn point cleared and stale ingress dropped.
     */
    public void tickPlayer(ServerPlayer player) {
        DreamSession session = sessions.get(player.m_20148_());
        if (session != null) {
            confirmConfiguredEntrySpawn(player);
            guardDreamer(player, session);
            return;
        }

        Optional<WorldDefinition> currentDream = WorldConfigRepository.get().snapshot().world(player.m_284548_());
        if (currentDream.isPresent()) {
            adoptUnexpectedDreamEntry(player, currentDream.get());
            return;
        }
        sanitizeRespawnPoint(player);
        PendingDreamIngress pending = pendingIngress.get(player.m_20148_());
        // Ingress notes expire after more than 40 ticks on the m_129783_ level clock: one created
        // at 1000 is removed from tick 1041 on. They are only aged here, outside dream worlds, so
        // a note that is adopted is consumed before it can expire.
        if (pending != null && server.m_129783_().m_46467_() - pending.createdGameTime() > 40L) {
            pendingIngress.remove(player.m_20148_());
        }
    }

    /**
     * Command entry: an explicit world id, or a random starter when requestedWorld is null or
     * blank; no bed is bound.
     */
    public boolean beginByCommand(ServerPlayer player, String requestedWorld) {
        return begin(player, requestedWorld, null, false);
    }

    /**
     * Sleeping entry requires m_5803_ and a BedBlock at the m_21257_ position, or else a message
     * is sent. begin checks the bed again.
     */
    public boolean beginFromBedButton(ServerPlayer player) {
        if (!player.m_5803_()) {
            player.m_5661_(Component.m_237115_("message.elsewhere.dream_requires_bed"), true);
            return false;
        }
        BlockPos bed = player.m_21257_().orElse(null);
        if (bed == null || !(player.m_284548_().m_8055_(bed).m_60734_() instanceof BedBlock)) {
            player.m_5661_(Component.m_237115_("message.elsewhere.bed_missing"), true);
            return false;
        }
        return begin(player, null, bed, true);
    }

    /**
     * Validates the destination, journals a new session, then spawns the body, prepares dream
     * state and teleports. Failures before the journal write return false with nothing to undo;
     * any exception after it goes to wake with INVALID_SESSION, which removes the body and
     * restores the snapshot.
     */
    private boolean begin(ServerPlayer player, String requestedWorld, BlockPos bedPos, boolean fromSleep) {
        // A direct entry discards any externally announced ingress, so that ingress cannot later
        // be adopted as a second session.
        pendingIngress.remove(player.m_20148_());
        if (sessions.containsKey(player.m_20148_())) {
            player.m_5661_(Component.m_237115_("message.elsewhere.already_dreaming"), false);
            return false;
        }

        WorldConfigRepository.Snapshot config = WorldConfigRepository.get().snapshot();
        Optional<WorldDefinition> destination;
        // A named world that is not configured yields empty and the no-locations message; it does
        // not fall back to a starter.
        if (requestedWorld != null && !requestedWorld.isBlank()) {
            destination = config.world(requestedWorld);
        } else if (!config.starters().isEmpty()) {
            // Index drawn by m_188503_ with the starter count as bound, so three starters give an
            // index in 0 to 2.
            destination = Optional.of(config.starters().get(random.m_188503_(config.starters().size())));
        } else {
            destination = Optional.empty();
        }
        if (destination.isEmpty()) {
            player.m_5661_(Component.m_237115_("message.elsewhere.no_dream_locations"), false);
            return false;
        }

        ServerLevel dreamLevel = server.m_129880_(destination.get().dimensionKey());
        if (dreamLevel == null) {
            player.m_5661_(Component.m_237110_("message.elsewhere.world_unavailable", destination.get().id), false);
            return false;
        }
        // Refuses entry while the lifecycle service reports the level not ready, so a player never
        // lands in a dream that is still unloading its previous visit.
        if (!DreamWorldLifecycleService.get(server).readyForEntry(dreamLevel, destination.get())) {
            player.m_5661_(Component.m_237113_("That dream is resetting; its previous visit is still unloading."), true);
            return false;
        }

        ServerLevel origin = player.m_284548_();
        // Captured before anything about the player changes, so wake returns the player to this
        // state.
        WakingSnapshot snapshot = WakingSnapshot.capture(player);
        // fromSleep needs a bed position that still holds a BedBlock right now; the snapshot just
        // taken is dropped on this path.
        if (fromSleep && (bedPos == null || !(origin.m_8055_(bedPos).m_60734_() instanceof BedBlock))) {
            player.m_5661_(Component.m_237115_("message.elsewhere.bed_missing"), false);
            return false;
        }

        // The body is created in the origin level but is not added to it until after the journal
        // write.
        DreamBodyEntity body = ModEntities.DREAM_BODY.get().m_20615_(origin);
        if (body == null) {
            player.m_5661_(Component.m_237115_("message.elsewhere.body_failed"), false);
            return false;
        }
        // A sleeping entry anchors the body to the bed; a command entry leaves it at the player's
        // current position and yaw.
        if (fromSleep) {
            bindBodyToBed(body, player, bedPos);
        } else {
            bindBodyAt(body, player, player.m_20182_(), player.m_146908_());
        }

        // The session starts with currentDreamDimension already set to the destination, so the
        // later teleportWithinDream call sees no dimension change and skips transitionDreamPolicy;
        // prepareDreamState applies the policy instead.
        DreamSession session = new DreamSession(
            player.m_20148_(), snapshot, origin.m_46472_().m_135782_(), bedPos,
            body.m_20148_(), destination.get().dimensionId()
        );

        // The redundant files must reach disk before the player can enter a dream.
        try {
            // Vanilla player data is saved first, then the journal. If either throws, nothing is
            // registered or spawned yet, so returning false leaves the player untouched.
            flushVanillaPlayerData();
            journal.write(session);
        } catch (Exception exception) {
            Elsewhere.LOGGER.error("Refused to start dream for {} because the waking snapshot could not be journaled.", player.m_36316_().getName(), exception);
            player.m_5661_(Component.m_237115_("message.elsewhere.journal_failed"), false);
            return false;
        }
        // Registered only after a successful journal write. unpreparedDreamers stops wake from
        // saving persistent dream state over the group's stored data if entry fails before
        // prepareDreamState finishes.
        sessions.put(player.m_20148_(), session);
        unpreparedDreamers.add(player.m_20148_());

        // Records whether this call hid the player, so the catch block unhides the player only in
        // that case.
        boolean temporarilyHiddenForBedHandoff = false;
        try {
            if (fromSleep && bedPos != null) {
                body.m_5802_(bedPos);
                // Recompute the body's collision box after placing it in the bed.
                body.refreshDreamBodyHitbox();
            }

            // A false result from m_7967_ becomes an exception, so the catch path wakes the player
            // and discards the journaled session.
            if (!origin.m_7967_(body)) {
                throw new IllegalStateException("Dream body entity was rejected by the origin level");
            }

            // Hide the real player only while crossing levels; the dream body stays
            // in the bed and the player is shown again right after the teleport.
            if (fromSleep && player.m_5803_()) {
                temporarilyHiddenForBedHandoff = hideRealPlayerForBedHandoff(player, origin);
            }
            if (player.m_5803_()) {
                // The real player leaves the bed; the dream body stays anchored there.
                player.m_6145_(true, true);
            }
            // Clear the sleeping position and stand the player up before leaving.
            player.m_21258_();
            player.m_20124_(Pose.STANDING);
            player.m_6210_();
            WorldDefinition target = destination.get();
            // Runs before the teleport so inventory, hunger, game mode and respawn are set for the
            // destination's policy. unpreparedDreamers is cleared right after, so from here on a
            // wake saves persistent state.
            prepareDreamState(player, target);
            unpreparedDreamers.remove(player.m_20148_());
            // The resolved spawn is stored before teleporting, so the following ticks can pull the
            // player back to it if something moves them away.
            PendingDreamSpawn expectedSpawn = resolveInitialDreamSpawn(player, dreamLevel, target, fromSleep);
            pendingEntrySpawns.put(player.m_20148_(), expectedSpawn);
            // teleportWithinDream needs the session already in sessions and the level still ready;
            // a false result becomes an exception so the catch path wakes the player.
            if (!teleportWithinDream(player, target, expectedSpawn.x(), expectedSpawn.y(), expectedSpawn.z(), expectedSpawn.yaw(), expectedSpawn.pitch())) {
                pendingEntrySpawns.remove(player.m_20148_());
                throw new IllegalStateException("Dream destination teleport failed");
            }
            // The bed handoff is complete; show the real player again.
            restoreRealPlayerAfterBedHandoff(player, temporarilyHiddenForBedHandoff);
            temporarilyHiddenForBedHandoff = false;
            return true;
        } catch (Exception exception) {
            // The player is unhidden before wake runs, so the restored player is not left hidden.
            restoreRealPlayerAfterBedHandoff(player, temporarilyHiddenForBedHandoff);
            Elsewhere.LOGGER.error("Dream entry failed after journaling; restoring {} immediately.", player.m_36316_().getName(), exception);
            wake(player, WakeReason.INVALID_SESSION);
            return false;
        }
    }

    /**
     * Calls m_6842_(true) and sends the packed entity data through the origin level's chunk
     * source. Returns false without changing anything when m_20145_ is already true, so
     * restoreRealPlayerAfterBedHandoff leaves such a player as it was.
     */
    private static boolean hideRealPlayerForBedHandoff(ServerPlayer player, ServerLevel origin) {
        if (player.m_20145_()) {
            return false;
        }

        player.m_6842_(true);
        // Send the updated entity data explicitly to the players tracking this one.
        List<SynchedEntityData.DataValue<?>> packed = player.m_20088_().m_135378_();
        if (packed != null && !packed.isEmpty()) {
            origin.m_7726_().m_8445_(player, new ClientboundSetEntityDataPacket(player.m_19879_(), packed));
        }
        return true;
    }

    /**
     * Reverses hideRealPlayerForBedHandoff only when that call returned true. The data goes out
     * from the player's current level, which is the dream level after a successful teleport and
     * may still be the origin on the failure path.
     */
    private static void restoreRealPlayerAfterBedHandoff(ServerPlayer player, boolean temporarilyHidden) {
        if (!temporarilyHidden) {
            return;
        }
        player.m_6842_(false);
        List<SynchedEntityData.DataValue<?>> packed = player.m_20088_().m_135378_();
        if (packed != null && !packed.isEmpty()) {
            player.m_284548_().m_7726_().m_8394_(player, new ClientboundSetEntityDataPacket(player.m_19879_(), packed));
        }
    }

    /**
     * Binds the body to its owner and bed and places it at the bed block's horizontal centre, one
     * block up. A bed at (10, 64, -3) gives (10.5, 65.0, -2.5), with the player's yaw and zero
     * pitch.
     */
    private static void bindBodyToBed(DreamBodyEntity body, ServerPlayer player, BlockPos bedPos) {
        body.bind(player.m_20148_(), bedPos);
        body.setAttractHostiles(wakingModeAttractsHostiles(player));
        body.m_7678_(bedPos.m_123341_() + 0.5D, bedPos.m_123342_() + 1.0D, bedPos.m_123343_() + 0.5D, player.m_146908_(), 0.0F);
        finishBodyBinding(body, player);
    }

    /**
     * Binds at an arbitrary position; the block recorded by bind is the BlockPos that m_274446_
     * builds from that position.
     */
    private static void bindBodyAt(DreamBodyEntity body, ServerPlayer player, Vec3 position, float yaw) {
        body.bind(player.m_20148_(), BlockPos.m_274446_(position));
        body.setAttractHostiles(wakingModeAttractsHostiles(player));
        body.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, yaw, 0.0F);
        finishBodyBinding(body, player);
    }

    /**
     * Final binding step shared by both placements: the sleeping pose, the owner's profile name as
     * the custom name, and m_20340_(false).
     */
    private static void finishBodyBinding(DreamBodyEntity body, ServerPlayer player) {
        // Only the dream body takes the sleeping pose; the real player stays awake.
        body.m_20124_(Pose.SLEEPING);
        body.m_6593_(Component.m_237113_(player.m_36316_().getName()));
        body.m_20340_(false);
    }

    /**
     * Survival and adventure bodies attract hostiles; other modes do not. Both callers read this
     * before prepareDreamState sets the dream game mode, so it reflects the mode the player
     * arrived with.
     */
    private static boolean wakingModeAttractsHostiles(ServerPlayer player) {
        GameType mode = player.f_8941_.m_9290_();
        return mode == GameType.SURVIVAL || mode == GameType.ADVENTURE;
    }

    /**
     * Applies a world's policy on first entry: persistent data is loaded first, then inventory and
     * hunger resets for each mode, entry effects, game mode and respawn. A null gameplay uses a
     * default DreamGameplayPolicy. LIVE and COPY leave current inventory and food untouched here,
     * so they differ only at transition or wake time.
     */
    private void prepareDreamState(ServerPlayer player, WorldDefinition world) {
        DreamGameplayPolicy policy = world.gameplay == null ? new DreamGameplayPolicy() : world.gameplay;
        DreamPlayerStateData persistent = DreamPlayerStateData.get(server);
        // Worlds whose policy maps to the same inventory group share one persistent record.
        String group = policy.inventoryGroup(world.id);
        boolean persistentItems = policy.inventoryMode == DreamInventoryMode.PERSISTENT;
        boolean persistentHunger = policy.hungerMode == DreamHungerMode.PERSISTENT;

        if (persistentItems || persistentHunger) {
            persistent.loadInto(player, group, persistentItems, persistentHunger);
        }

        switch (policy.inventoryMode) {
            case LIVE, COPY -> {
                // The player keeps the current inventory on entry.
            }
            case ISOLATED -> {
                clearDreamItemsAndExperience(player);
                DreamCapabilityState.clearIsolatedInventoryCapabilities(player);
            }
            case PERSISTENT -> {
                // Already loaded above.
            }
        }

        switch (policy.hungerMode) {
            case LIVE, COPY -> {
                // The player keeps the current food level on entry.
            }
            case DISABLED, ISOLATED -> setFullHunger(player);
            case PERSISTENT -> {
                // Already loaded above.
            }
        }

        applyWorldEntryState(player, policy);

        // A null or blank policy game mode falls back to the DREAM_GAMEMODE config;
        // GameType.ADVENTURE is passed as the fallback argument for a name that m_46402_ does not
        // resolve.
        GameType gameMode = GameType.m_46402_(
            policy.gameMode == null || policy.gameMode.isBlank() ? Config.DREAM_GAMEMODE.get() : policy.gameMode,
            GameType.ADVENTURE
        );
        player.m_143403_(gameMode);
        // With a null session only respawnInDream can act here, since there is no waking respawn
        // to restore yet.
        applyDreamRespawnPolicy(player, null, world, policy);
        // Runs after the switches, so a DISABLED world ends with full hunger even after a
        // persistent load.
        enforceHungerPolicy(player, policy);
        player.f_36095_.m_38946_();
    }

    /**
     * clearEffectsOnEntry and healOnEntry are opt-in, but the fall-distance and motion reset
     * always runs, both on first entry and on every dimension transition.
     */
    private static void applyWorldEntryState(ServerPlayer player, DreamGameplayPolicy policy) {
        if (policy.clearEffectsOnEntry) {
            player.m_21219_();
        }
        if (policy.healOnEntry) {
            player.m_21153_(player.m_21233_());
            player.m_7911_(0.0F);
            player.m_20301_(player.m_6062_());
            player.m_7311_(0);
            player.m_146917_(0);
        }
        // Reset fall distance and motion on entering the world.
        player.f_19789_ = 0.0F;
        player.m_20256_(Vec3.f_82478_);
    }

    private static void applyDreamRespawnPolicy(
        ServerPlayer player, DreamSession session, WorldDefinition world, DreamGameplayPolicy policy
    ) {
        // Sets respawn to the world's configured spawn with the forced flag true, so respawns can
        // land inside this world. Otherwise, once a session exists, the waking respawn point is
        // restored.
        if (policy.respawnInDream) {
            BlockPos respawn = BlockPos.m_274561_(world.spawn.x, world.spawn.y, world.spawn.z);
            player.m_9158_(world.dimensionKey(), respawn, world.spawn.yaw, true, false);
        } else if (session != null) {
            session.waking().restoreRespawnPoint(player);
        }
    }

    /**
     * Empties both containers and zeroes the three experience fields, so an ISOLATED world starts
     * with nothing.
     */
    private static void clearDreamItemsAndExperience(ServerPlayer player) {
        player.m_150109_().m_6211_();
        player.m_36327_().m_6211_();
        player.f_36080_ = 0.0F;
        player.f_36078_ = 0;
        player.f_36079_ = 0;
    }

    /**
     * Sets food to 20, saturation to 5.0 and the third food value to 0.0; used for DISABLED and
     * ISOLATED hunger.
     */
    private static void setFullHunger(ServerPlayer player) {
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5.0F);
        player.m_36324_().m_150378_(0.0F);
    }

    /**
     * Only DISABLED hunger is re-applied. guardDreamer calls this every tick, so food in such
     * worlds stays full.
     */
    private static void enforceHungerPolicy(ServerPlayer player, DreamGameplayPolicy policy) {
        if (policy.hungerMode == DreamHungerMode.DISABLED) {
            setFullHunger(player);
        }
    }

    /**
     * Writes back only the persistent parts of a world's state; a world with neither mode
     * PERSISTENT writes nothing.
     */
    private void savePersistentDreamState(ServerPlayer player, WorldDefinition world) {
        DreamGameplayPolicy policy = world.gameplay == null ? new DreamGameplayPolicy() : world.gameplay;
        boolean persistentItems = policy.inventoryMode == DreamInventoryMode.PERSISTENT;
        boolean persistentHunger = policy.hungerMode == DreamHungerMode.PERSISTENT;
        if (!persistentItems && !persistentHunger) {
            return;
        }
        DreamPlayerStateData.get(server).saveFrom(player, policy.inventoryGroup(world.id), persistentItems, persistentHunger);
    }

    /**
     * Moves a dreamer between two dream worlds: saves what the old policy owns, then crosses an
     * inventory or hunger boundary only when the modes differ or the persistent groups change.
     * ISOLATED to ISOLATED keeps the isolated items across the move, while PERSISTENT group "a" to
     * PERSISTENT group "b" saves to "a" and loads "b".
     */
    private void transitionDreamPolicy(ServerPlayer player, DreamSession session, WorldDefinition previous, WorldDefinition target) {
        DreamGameplayPolicy before = previous.gameplay == null ? new DreamGameplayPolicy() : previous.gameplay;
        DreamGameplayPolicy after = target.gameplay == null ? new DreamGameplayPolicy() : target.gameplay;

        // Save the outgoing world's state before the incoming policy can overwrite it.
        if (before.inventoryMode == DreamInventoryMode.LIVE) {
            // LIVE means the player's real inventory is in use, so it is copied into the waking
            // snapshot now; a later restoreInventory or wake then gives back the changed items,
            // not those from entry.
            session.waking().captureInventoryAndExperience(player);
        }
        if (before.hungerMode == DreamHungerMode.LIVE) {
            session.waking().captureFood(player);
        }
        savePersistentDreamState(player, previous);

        String beforeGroup = before.inventoryGroup(previous.id);
        String afterGroup = after.inventoryGroup(target.id);
        // Both groups come from inventoryGroup, and the hunger check below reuses them. Equal
        // modes that are not PERSISTENT never cross a boundary.
        boolean inventoryBoundary = before.inventoryMode != after.inventoryMode
            || after.inventoryMode == DreamInventoryMode.PERSISTENT && !beforeGroup.equals(afterGroup);
        if (inventoryBoundary) {
            // Reset capabilities to the waking copy before applying the new mode.
            session.waking().restoreCapabilities(player);
            switch (after.inventoryMode) {
                case LIVE, COPY -> {
                    session.waking().restoreInventory(player);
                    session.waking().restoreExperience(player);
                }
                case ISOLATED -> {
                    clearDreamItemsAndExperience(player);
                    DreamCapabilityState.clearIsolatedInventoryCapabilities(player);
                }
                // Loads items only; the false flag leaves hunger to the hunger switch below.
                case PERSISTENT -> DreamPlayerStateData.get(server).loadInto(player, afterGroup, true, false);
            }
        }

        boolean hungerBoundary = before.hungerMode != after.hungerMode
            || after.hungerMode == DreamHungerMode.PERSISTENT && !beforeGroup.equals(afterGroup);
        if (hungerBoundary) {
            switch (after.hungerMode) {
                case LIVE, COPY -> session.waking().restoreFood(player);
                case DISABLED, ISOLATED -> setFullHunger(player);
                case PERSISTENT -> DreamPlayerStateData.get(server).loadInto(player, afterGroup, false, true);
            }
        }

        // The incoming policy's entry effects, game mode, respawn and hunger rule apply on every
        // transition, even when no boundary was crossed.
        applyWorldEntryState(player, after);
        GameType gameMode = GameType.m_46402_(
            after.gameMode == null || after.gameMode.isBlank() ? Config.DREAM_GAMEMODE.get() : after.gameMode,
            GameType.ADVENTURE
        );
        player.m_143403_(gameMode);
        applyDreamRespawnPolicy(player, session, target, after);
        enforceHungerPolicy(player, after);
    }

    /**
     * Calls m_11302_ on the player list; begin, prepareExternalDreamIngress and wake call this
     * next to their journal writes.
     */
    private void flushVanillaPlayerData() {
        server.m_6846_().m_11302_();
    }

    /**
     * Teleports a dreamer inside or between dream worlds. Returns false without moving when there
     * is no session, or when the target level is missing or not ready. A dimension change first
     * runs transitionDreamPolicy, which is skipped if the old world is no longer configured. A
     * failed journal write afterwards wakes the player and returns false.
     */
    public boolean teleportWithinDream(ServerPlayer player, WorldDefinition target, double x, double y, double z, float yaw, float pitch) {
        DreamSession session = sessions.get(player.m_20148_());
        if (session == null) {
            return false;
        }
        ServerLevel level = server.m_129880_(target.dimensionKey());
        if (level == null || !DreamWorldLifecycleService.get(server).readyForEntry(level, target)) {
            return false;
        }
        ResourceLocation previousId = session.currentDreamDimension();
        if (!previousId.equals(target.dimensionId())) {
            WorldConfigRepository.get().snapshot().world(previousId).ifPresent(previous ->
                transitionDreamPolicy(player, session, previous, target));
        }

        Vec3 requested = new Vec3(x, y, z);
        // The same 2.0 margin is used when resolving entry spawns below.
        Vec3 clamped = BorderMath.clampInside(target.border, requested, 2.0D);
        player.m_8999_(level, clamped.f_82479_, clamped.f_82480_, clamped.f_82481_, yaw, pitch);

        // Recorded only after the teleport call and then journaled, so a restarted manager sees
        // the dimension the player was moved to.
        session.setCurrentDreamDimension(target.dimensionId());
        enforceHungerPolicy(player, target.gameplay == null ? new DreamGameplayPolicy() : target.gameplay);
        try {
            journal.write(session);
        } catch (IOException exception) {
            Elsewhere.LOGGER.error("Could not update dream route journal for {}; waking as a safety measure.", player.m_36316_().getName(), exception);
            wake(player, WakeReason.INVALID_SESSION);
            return false;
        }
        ElsewhereNetwork.sendVisuals(player, target);
        return true;
    }

    /** Moves the player back to the resolved entry spawn if displaced during the guard period. */
    private void confirmConfiguredEntrySpawn(ServerPlayer player) {
        PendingDreamSpawn pending = pendingEntrySpawns.get(player.m_20148_());
        if (pending == null) {
            return;
        }
        // Leaving the spawn's dimension ends the guard at once, so a portal or command right after
        // entry is not undone.
        if (!player.m_284548_().m_46472_().m_135782_().equals(pending.dimension())) {
            pendingEntrySpawns.remove(player.m_20148_());
            return;
        }
        Vec3 expected = new Vec3(pending.x(), pending.y(), pending.z());
        // Pulls the player back only when m_82557_ against the expected point exceeds 2.25,
        // leaving smaller movement alone; velocity and fall distance are reset after the
        // correction.
        if (player.m_20182_().m_82557_(expected) > 2.25D) {
            Elsewhere.LOGGER.debug("Correcting post-bed dream entry for {} from {} to resolved spawn {}.",
                player.m_36316_().getName(), player.m_20182_(), expected);
            player.m_8999_(player.m_284548_(), expected.f_82479_, expected.f_82480_, expected.f_82481_,
                pending.yaw(), pending.pitch());
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
        }
        // Correction still runs on the last guarded tick; the entry is dropped once the m_129783_
        // clock reaches guardUntilGameTime.
        if (server.m_129783_().m_46467_() >= pending.guardUntilGameTime()) {
            pendingEntrySpawns.remove(player.m_20148_());
        }
    }

    /**
     * Clamps the configured spawn into the border and keeps it if safe. Otherwise it searches
     * nearby columns, and if none is found it still returns the clamped point with a warning. The
     * guard lasts 8 ticks for bed entries and 1 otherwise: a bed entry at time 500 is guarded
     * until 508.
     */
    private PendingDreamSpawn resolveInitialDreamSpawn(
        ServerPlayer player, ServerLevel level, WorldDefinition world, boolean fromSleep
    ) {
        Vec3 configured = BorderMath.clampInside(
            world.border, new Vec3(world.spawn.x, world.spawn.y, world.spawn.z), 2.0D);
        Vec3 resolved = configured;
        if (!safeDreamEntryPosition(level, player, configured.f_82479_, configured.f_82480_, configured.f_82481_)) {
            resolved = findSafeDreamEntry(level, player, configured, world).orElse(configured);
            if (!resolved.equals(configured)) {
                Elsewhere.LOGGER.info(
                    "Adjusted unsafe configured dream spawn for {} in {} from {} to {}.",
                    player.m_36316_().getName(), world.dimensionId(), configured, resolved);
            } else {
                Elsewhere.LOGGER.warn(
                    "Configured dream spawn {} in {} did not have a verified safe standing/surface position nearby.",
                    configured, world.dimensionId());
            }
        }

        long now = server.m_129783_().m_46467_();
        long guardTicks = fromSleep ? 8L : 1L;
        return new PendingDreamSpawn(
            world.dimensionId(), resolved.f_82479_, resolved.f_82480_, resolved.f_82481_,
            world.spawn.yaw, world.spawn.pitch, now + guardTicks);
    }

    /**
     * Tries the spawn's own column, then square rings of radius 1 to 4 around its block, nearest
     * first, testing only ring edges: 8, 16, 24 and 32 columns, 80 in all. Each column is clamped
     * into the border before testing, so columns near the edge may resolve to the same point.
     */
    private static Optional<Vec3> findSafeDreamEntry(
        ServerLevel level, ServerPlayer player, Vec3 configured, WorldDefinition world
    ) {
        Optional<Vec3> sameColumn = safeSurfaceCandidate(level, player, configured.f_82479_, configured.f_82481_, world);
        if (sameColumn.isPresent()) {
            return sameColumn;
        }

        BlockPos origin = BlockPos.m_274446_(configured);
        for (int radius = 1; radius <= 4; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Skips inner cells already covered by smaller rings; for radius 1 only (0, 0)
                    // is skipped, leaving 8.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    double x = origin.m_123341_() + dx + 0.5D;
                    double z = origin.m_123343_() + dz + 0.5D;
                    Vec3 clamped = BorderMath.clampInside(world.border, new Vec3(x, configured.f_82480_, z), 2.0D);
                    Optional<Vec3> candidate = safeSurfaceCandidate(
                        level, player, clamped.f_82479_, clamped.f_82481_, world);
                    if (candidate.isPresent()) {
                        return candidate;
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Scans 17 heights in quarter-block steps from the MOTION_BLOCKING heightmap value up to 4
     * blocks above it. A surface of 64 tests 64.0, 64.25 and so on up to 68.0, returning the first
     * safe one.
     */
    private static Optional<Vec3> safeSurfaceCandidate(
        ServerLevel level, ServerPlayer player, double x, double z, WorldDefinition world
    ) {
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        double surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, blockX, blockZ);
        for (int quarter = 0; quarter <= 16; quarter++) {
            double y = surfaceY + quarter * 0.25D;
            Vec3 clamped = BorderMath.clampInside(world.border, new Vec3(x, y, z), 2.0D);
            if (safeDreamEntryPosition(level, player, clamped.f_82479_, clamped.f_82480_, clamped.f_82481_)) {
                return Optional.of(clamped);
            }
        }
        return Optional.empty();
    }

    /**
     * Safe means all of these hold: the coordinates are finite, the player fits between m_141937_
     * and m_151558_, the player's current box moved to the candidate passes m_45756_, the feet
     * block and the one above have empty fluid, and the block below either passes m_60783_ for its
     * UP face or holds fluid.
     */
    private static boolean safeDreamEntryPosition(
        ServerLevel level, ServerPlayer player, double x, double y, double z
    ) {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
            || y < level.m_141937_() || y + player.m_20206_() >= level.m_151558_()) {
            return false;
        }

        AABB box = player.m_20191_().m_82386_(
            x - player.m_20185_(), y - player.m_20186_(), z - player.m_20189_());
        if (!level.m_45756_(player, box)) {
            return false;
        }

        // The 0.01 lift puts a y of 63.995 in feet block 64 rather than 63, so values just under a
        // block top count as standing on it.
        BlockPos feet = BlockPos.m_274561_(x, y + 0.01D, z);
        if (!level.m_6425_(feet).m_76178_() || !level.m_6425_(feet.m_7494_()).m_76178_()) {
            return false;
        }
        BlockPos below = feet.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP)
            || !level.m_6425_(below).m_76178_();
    }

    /**
     * Per-tick dreamer rules. The player wakes if the level is not a configured dream world. A
     * dimension change made by other means is adopted in memory only, without
     * transitionDreamPolicy or a journal write. DISABLED hunger is re-applied. The player wakes
     * with DEATH when more than 8 below m_141937_ and wakeOnDeath holds. Border rules are then
     * enforced, and body and bed are checked on the interval.
     */
    private void guardDreamer(ServerPlayer player, DreamSession session) {
        ResourceLocation current = player.m_284548_().m_46472_().m_135782_();
        Optional<WorldDefinition> world = WorldConfigRepository.get().snapshot().world(current);
        if (world.isEmpty()) {
            wake(player, WakeReason.DIMENSION_ESCAPE);
            return;
        }
        if (!session.currentDreamDimension().equals(current)) {
            session.setCurrentDreamDimension(current);
            ElsewhereNetwork.sendVisuals(player, world.get());
        }

        DreamGameplayPolicy policy = world.get().gameplay == null ? new DreamGameplayPolicy() : world.get().gameplay;
        enforceHungerPolicy(player, policy);
        // With m_141937_ at -64 this fires below -72; with wakeOnDeath false nothing here wakes
        // the player.
        if (player.m_20186_() < player.m_284548_().m_141937_() - 8 && policy.wakeOnDeath) {
            wake(player, WakeReason.DEATH);
            return;
        }
        DreamBoundaryService.INSTANCE.enforce(player, world.get());
        // Runs when f_19797_ is a multiple of the interval; an interval of 20 checks on ticks 0,
        // 20, 40 and so on.
        if (player.f_19797_ % Config.BODY_CHECK_INTERVAL_TICKS.get() == 0) {
            verifyLoadedBodyAndBed(player, session);
        }
    }

    /**
     * A missing origin level wakes with INVALID_SESSION. A bed position for which m_46749_ is
     * false returns early, skipping the body check too. A loaded position without a BedBlock wakes
     * with BED_BROKEN. A body id that m_8791_ cannot find wakes with BODY_HURT.
     */
    private void verifyLoadedBodyAndBed(ServerPlayer player, DreamSession session) {
        ServerLevel origin = levelOrNull(session.originDimension());
        if (origin == null) {
            wake(player, WakeReason.INVALID_SESSION);
            return;
        }
        if (session.bedPos().isPresent()) {
            BlockPos bedPos = session.bedPos().get();
            if (!origin.m_46749_(bedPos)) {
                return;
            }
            if (!(origin.m_8055_(bedPos).m_60734_() instanceof BedBlock)) {
                wake(player, WakeReason.BED_BROKEN);
                return;
            }
        }
        if (session.bodyEntity().isPresent()) {
            Entity body = origin.m_8791_(session.bodyEntity().get());
            if (body == null) {
                wake(player, WakeReason.BODY_HURT);
            }
        }
    }

    /**
     * Records the waking state of a player about to be moved into a dream world by
     * other means, so the next tick in that world can adopt it as a dream session.
     */
    public void prepareExternalDreamIngress(ServerPlayer player, ResourceLocation destination) {
        // Ignores null arguments, existing dreamers and destinations that are not dream
        // dimensions.
        if (player == null || destination == null || isDreaming(player)
            || !WorldConfigRepository.get().snapshot().isDreamDimension(destination)) {
            return;
        }
        PendingDreamIngress existing = pendingIngress.get(player.m_20148_());
        // Repeated calls for the same destination within 2 ticks keep the first snapshot; a later
        // call or one for another destination replaces it with a fresh capture.
        if (existing != null && existing.destination().equals(destination)
            && server.m_129783_().m_46467_() - existing.createdGameTime() <= 2L) {
            return;
        }

        // Only a respawn position that still holds a BedBlock in the current level is kept as the
        // bed.
        BlockPos bedPos = player.m_21257_()
            .filter(pos -> player.m_284548_().m_8055_(pos).m_60734_() instanceof BedBlock)
            .orElse(null);
        Vec3 bodyPosition;
        float bodyYaw;
        if (bedPos != null) {
            // The body position is the bed's centre, 0.55 up, facing the bed's
            // m_61143_(BedBlock.f_54117_) direction; a bed at (10, 64, -3) gives (10.5, 64.55,
            // -2.5). Adoption uses these values only for bindBodyAt or returnPlayerToAnchor, since
            // a bed still present goes through bindBodyToBed.
            bodyPosition = new Vec3(bedPos.m_123341_() + 0.5D, bedPos.m_123342_() + 0.55D, bedPos.m_123343_() + 0.5D);
            bodyYaw = player.m_284548_().m_8055_(bedPos).m_61143_(BedBlock.f_54117_).m_122435_();
        } else {
            bodyPosition = player.m_20182_();
            bodyYaw = player.m_146908_();
        }
        pendingIngress.put(player.m_20148_(), new PendingDreamIngress(
            WakingSnapshot.capture(player), player.m_284548_().m_46472_().m_135782_(),
            bodyPosition, bodyYaw, bedPos, destination, server.m_129783_().m_46467_()
        ));
        flushVanillaPlayerData();
    }

    /**
     * Turns a player found in a dream world without a session into a dreamer. A matching pending
     * ingress supplies the waking snapshot and anchor. Otherwise, or if its origin level is gone,
     * the anchor comes from resolveRespawnAnchor and the snapshot is captured at that anchor's
     * position.
     */
    private void adoptUnexpectedDreamEntry(ServerPlayer player, WorldDefinition currentDream) {
        if (sessions.containsKey(player.m_20148_())) {
            return;
        }
        PendingDreamIngress pending = pendingIngress.remove(player.m_20148_());
        WakingAnchor anchor;
        WakingSnapshot snapshot;
        // A pending ingress for a different dream dimension is dropped here, since remove has
        // already taken it.
        if (pending != null && pending.destination().equals(currentDream.dimensionId())) {
            ServerLevel origin = levelOrNull(pending.originDimension());
            if (origin != null) {
                anchor = new WakingAnchor(origin, pending.bodyPosition(), pending.bodyYaw(), player.m_146909_(), pending.bedPos());
                snapshot = pending.snapshot();
            } else {
                anchor = resolveRespawnAnchor(player);
                snapshot = WakingSnapshot.captureAt(player, anchor.level().m_46472_().m_135782_(),
                    anchor.bodyPosition().f_82479_, anchor.bodyPosition().f_82480_, anchor.bodyPosition().f_82481_,
                    anchor.yaw(), anchor.pitch());
            }
        } else {
            anchor = resolveRespawnAnchor(player);
            snapshot = WakingSnapshot.captureAt(player, anchor.level().m_46472_().m_135782_(),
                anchor.bodyPosition().f_82479_, anchor.bodyPosition().f_82480_, anchor.bodyPosition().f_82481_,
                anchor.yaw(), anchor.pitch());
        }

        // Without a body no session is built, so the player is sent straight to the anchor.
        DreamBodyEntity body = ModEntities.DREAM_BODY.get().m_20615_(anchor.level());
        if (body == null) {
            returnPlayerToAnchor(player, anchor);
            return;
        }
        if (anchor.bedPos() != null && anchor.level().m_8055_(anchor.bedPos()).m_60734_() instanceof BedBlock) {
            bindBodyToBed(body, player, anchor.bedPos());
        } else {
            bindBodyAt(body, player, anchor.bodyPosition(), anchor.yaw());
        }

        DreamSession session = new DreamSession(
            player.m_20148_(), snapshot, anchor.level().m_46472_().m_135782_(), anchor.bedPos(),
            body.m_20148_(), currentDream.dimensionId()
        );
        // Order: journal, register, spawn the body, prepare state, journal again. If the first
        // write throws, nothing is registered, so the catch discards the unspawned body and
        // returns the player to the anchor; any later failure finds the session and wakes the
        // player.
        try {
            // Journal the session before the body is spawned.
            journal.write(session);
            sessions.put(player.m_20148_(), session);
            unpreparedDreamers.add(player.m_20148_());
            if (!anchor.level().m_7967_(body)) {
                throw new IllegalStateException("Dream body entity was rejected by the waking level");
            }
            if (player.m_5803_()) {
                player.m_6145_(true, true);
            }
            prepareDreamState(player, currentDream);
            unpreparedDreamers.remove(player.m_20148_());
            session.setCurrentDreamDimension(currentDream.dimensionId());
            // The second write records the session after prepareDreamState has finished.
            journal.write(session);
            ElsewhereNetwork.sendVisuals(player, currentDream);
        } catch (Exception exception) {
            Elsewhere.LOGGER.error("Could not adopt external dream ingress for {}.", player.m_36316_().getName(), exception);
            if (sessions.containsKey(player.m_20148_())) {
                // The session is registered; waking removes the body and restores the player.
                wake(player, WakeReason.INVALID_SESSION);
            } else {
                body.m_146870_();
                returnPlayerToAnchor(player, anchor);
            }
        }
    }

    /**
     * Teleports to the anchor's body position as stored, without a standing search; for a bed
     * anchor that is 0.55 above the bed block.
     */
    private void returnPlayerToAnchor(ServerPlayer player, WakingAnchor anchor) {
        player.m_8999_(anchor.level(), anchor.bodyPosition().f_82479_, anchor.bodyPosition().f_82480_,
            anchor.bodyPosition().f_82481_, anchor.yaw(), anchor.pitch());
    }

    /**
     * Uses the player's respawn dimension unless that level is missing or is itself a dream
     * dimension, in which case m_129783_ is used. With a respawn position in a valid dimension, a
     * BedBlock there gives a bed anchor (0.55 up, facing the bed); otherwise a safe spot near it,
     * facing m_8962_. In all other cases the level's m_220360_ spawn is searched and the yaw is 0.
     */
    private WakingAnchor resolveRespawnAnchor(ServerPlayer player) {
        WorldConfigRepository.Snapshot config = WorldConfigRepository.get().snapshot();
        ResourceKey<Level> respawnDimension = player.m_8963_();
        ServerLevel configuredRespawnLevel = server.m_129880_(respawnDimension);
        boolean validConfiguredRespawn = configuredRespawnLevel != null
            && !config.isDreamDimension(configuredRespawnLevel.m_46472_().m_135782_());
        ServerLevel level = validConfiguredRespawn ? configuredRespawnLevel : server.m_129783_();
        BlockPos requested = player.m_8961_();
        if (requested != null && validConfiguredRespawn) {
            // If the search finds nothing, the position from m_7494_ is used without checking.
            BlockPos safe = findSafeNear(level, requested).orElse(requested.m_7494_());
            BlockPos bedPos = level.m_8055_(requested).m_60734_() instanceof BedBlock ? requested.m_7949_() : null;
            Vec3 bodyPosition = bedPos == null
                ? new Vec3(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D)
                : new Vec3(bedPos.m_123341_() + 0.5D, bedPos.m_123342_() + 0.55D, bedPos.m_123343_() + 0.5D);
            float yaw = bedPos == null
                ? player.m_8962_()
                : level.m_8055_(bedPos).m_61143_(BedBlock.f_54117_).m_122435_();
            return new WakingAnchor(level, bodyPosition, yaw, 0.0F, bedPos);
        }

        BlockPos spawn = level.m_220360_();
        BlockPos safe = findSafeNear(level, spawn).orElse(spawn.m_7494_());
        return new WakingAnchor(level,
            new Vec3(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D),
            0.0F, 0.0F, null);
    }

    /**
     * Searches square rings of radius 0 to 4 and, for each radius, heights -1 to 3, returning the
     * first cell that passes safeStandingPosition. Radius comes first, so radius 0 at dy -1 is
     * tested before any radius 1 cell. That is up to 81 columns times 5 heights, 405 cells.
     */
    private static Optional<BlockPos> findSafeNear(ServerLevel level, BlockPos origin) {
        for (int radius = 0; radius <= 4; radius++) {
            for (int dy = -1; dy <= 3; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                            continue;
                        }
                        BlockPos candidate = origin.m_7918_(dx, dy, dz);
                        if (safeStandingPosition(level, candidate)) {
                            return Optional.of(candidate);
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    /** Moves a respawn point that lies in a dream dimension back to the overworld spawn. */
    public void sanitizeRespawnPoint(ServerPlayer player) {
        // Non-dream respawn points are left alone; a dream one is replaced with Level.f_46428_ at
        // the m_129783_ spawn, yaw 0 and forced false.
        ResourceKey<Level> respawnDimension = player.m_8963_();
        if (!WorldConfigRepository.get().snapshot().isDreamDimension(respawnDimension.m_135782_())) {
            return;
        }
        ServerLevel overworld = server.m_129783_();
        player.m_9158_(Level.f_46428_, overworld.m_220360_(), 0.0F, false, false);
    }

    /**
     * Lethal damage wakes only when the world's policy sets wakeOnDeath; 4.0 from m_21223_ and 5.0
     * damage is lethal. Non-lethal damage wakes when it reaches the threshold in hearts times two:
     * a threshold of 3 wakes at 6.0 or more, and a negative threshold disables this.
     */
    public boolean shouldWakeForDamage(ServerPlayer player, float finalDamage) {
        if (!isDreaming(player)) {
            return false;
        }
        DreamGameplayPolicy policy = currentGameplay(player);
        boolean lethal = player.m_21223_() - finalDamage <= 0.0F;
        if (lethal) {
            return policy.wakeOnDeath;
        }
        // A per-world wakeDamageHearts overrides the WAKE_DAMAGE_HEARTS config value.
        double threshold = policy.wakeDamageHearts == null
            ? Config.WAKE_DAMAGE_HEARTS.get()
            : policy.wakeDamageHearts;
        return threshold >= 0.0D && finalDamage >= threshold * 2.0D;
    }

    public boolean shouldWakeForDeath(ServerPlayer player) {
        return isDreaming(player) && currentGameplay(player).wakeOnDeath;
    }

    /**
     * Non-dreamers and a null dimension give false. So does a world with null gameplay, without
     * consulting a default DreamGameplayPolicy.
     */
    public boolean allowsDreamRespawn(ServerPlayer player, ResourceKey<Level> dimension) {
        if (!isDreaming(player) || dimension == null) {
            return false;
        }
        return WorldConfigRepository.get().snapshot().world(dimension.m_135782_())
            .map(world -> world.gameplay != null && world.gameplay.respawnInDream)
            .orElse(false);
    }

    /**
     * Outside any configured world, or for null gameplay, a default policy is returned.
     */
    private DreamGameplayPolicy currentGameplay(ServerPlayer player) {
        return WorldConfigRepository.get().snapshot().world(player.m_284548_())
            .map(world -> world.gameplay == null ? new DreamGameplayPolicy() : world.gameplay)
            .orElseGet(DreamGameplayPolicy::new);
    }

    /**
     * Online owners are woken at once. For an offline owner the reason is stored in the session
     * and journaled, and the session stays in memory so recoverPlayer wakes with that reason at
     * login. A journal failure here is only logged.
     */
    public void wake(UUID owner, WakeReason reason) {
        DreamSession session = sessions.get(owner);
        if (session == null) {
            return;
        }
        ServerPlayer player = server.m_6846_().m_11259_(owner);
        if (player != null) {
            wake(player, reason);
            return;
        }
        // The player is offline; record the wake so it completes on the next login.
        session.requestWake(reason);
        try {
            journal.write(session);
        } catch (IOException exception) {
            Elsewhere.LOGGER.error("Could not record pending wake for offline player {}.", owner, exception);
        }
    }

    /**
     * Restores a dreamer to the waking snapshot. Returns true only once the player is restored; on
     * failure the session, journal and maps are kept for a later attempt.
     */
    public boolean wake(ServerPlayer player, WakeReason reason) {
        DreamSession session = sessions.get(player.m_20148_());
        if (session == null) {
            // Falls back to the journal on disk, so a session missing from memory can still be
            // woken.
            session = journal.read(player.m_20148_()).orElse(null);
            if (session == null) {
                return false;
            }
            sessions.put(player.m_20148_(), session);
        }

        WorldConfigRepository.Snapshot config = WorldConfigRepository.get().snapshot();
        WorldDefinition dreamWorld = config.world(player.m_284548_()).orElse(null);
        // When the player has already left dream worlds, as with DIMENSION_ESCAPE, the session's
        // recorded dream dimension decides the policy.
        if (dreamWorld == null) {
            dreamWorld = config.world(session.currentDreamDimension()).orElse(null);
        }
        DreamGameplayPolicy wakePolicy = dreamWorld == null || dreamWorld.gameplay == null
            ? new DreamGameplayPolicy()
            : dreamWorld.gameplay;
        if (wakePolicy.inventoryMode == DreamInventoryMode.LIVE) {
            // Carry the dream's inventory and experience back into the waking state.
            session.waking().captureInventoryAndExperience(player);
        }
        if (wakePolicy.hungerMode == DreamHungerMode.LIVE) {
            session.waking().captureFood(player);
        }
        // An unprepared dreamer's inventory and food were never loaded for the dream, so saving
        // them would overwrite the group's persistent record with waking data.
        if (dreamWorld != null && !unpreparedDreamers.contains(player.m_20148_())) {
            savePersistentDreamState(player, dreamWorld);
        }
        // The wake reason and the captured live state are journaled before anything moves; a write
        // failure is logged and the wake continues.
        session.requestWake(reason);
        try {
            // Persist the live dream state before touching the body or player.
            journal.write(session);
        } catch (IOException exception) {
            Elsewhere.LOGGER.error("Could not checkpoint live dream state for {} before waking.", player.m_36316_().getName(), exception);
        }

        boolean restored = false;
        try {
            // The body is removed before the player is moved, and a missing origin level falls
            // back to m_129783_ as the destination.
            removeBody(session);
            ServerLevel origin = levelOrNull(session.waking().dimensionId());
            if (origin == null) {
                origin = server.m_129783_();
            }

            Vec3 wakePosition = findWakePosition(origin, session);

            player.m_8127_();
            if (player.m_5803_()) {
                player.m_6145_(true, true);
            }
            // teleportForWake throws if the player did not reach origin, which sends control to
            // the spawn fallback below.
            teleportForWake(player, origin, wakePosition, session);
            session.waking().applyState(player);
            ElsewhereNetwork.clearVisuals(player);
            flushVanillaPlayerData();
            restored = true;
        } catch (Exception exception) {
            Elsewhere.LOGGER.error("Critical: waking-state restore failed for {}. The redundant journal is retained at {}.", player.m_36316_().getName(), journal.directory(), exception);
            // Fallback target: the m_129783_ spawn at the block centre, one block up, with the
            // same snapshot applied.
            try {
                ServerLevel fallback = server.m_129783_();
                BlockPos spawn = fallback.m_220360_();
                teleportForWake(player, fallback,
                    new Vec3(spawn.m_123341_() + 0.5D, spawn.m_123342_() + 1.0D, spawn.m_123343_() + 0.5D),
                    session);
                session.waking().applyState(player);
                ElsewhereNetwork.clearVisuals(player);
                flushVanillaPlayerData();
                restored = true;
            } catch (Exception secondFailure) {
                Elsewhere.LOGGER.error("Critical: fallback waking-state restore also failed for {}.", player.m_36316_().getName(), secondFailure);
            }
        }

        // Only a completed restore clears the maps and deletes the journal; if both attempts
        // failed, the session remains in sessions and on disk.
        if (restored) {
            sessions.remove(player.m_20148_());
            unpreparedDreamers.remove(player.m_20148_());
            // Drop any pending ingress so it is not adopted as a new session.
            pendingIngress.remove(player.m_20148_());
            pendingEntrySpawns.remove(player.m_20148_());
            try {
                journal.delete(player.m_20148_());
            } catch (IOException exception) {
                Elsewhere.LOGGER.error("Waking state was restored and saved, but its completed journal could not be removed.", exception);
            }
        }
        return restored;
    }

    /**
     * Marks the owner as an authorized wake transfer only for the m_8999_ call; finally removes
     * the mark even if the teleport throws. Afterwards the player's level must be the destination
     * object, or the teleport counts as cancelled and an exception is thrown.
     */
    private void teleportForWake(
        ServerPlayer player, ServerLevel destination, Vec3 position, DreamSession session
    ) {
        UUID owner = player.m_20148_();
        authorizedWakeTransfers.add(owner);
        try {
            player.m_8999_(destination, position.f_82479_, position.f_82480_, position.f_82481_,
                session.waking().yaw(), session.waking().pitch());
        } finally {
            authorizedWakeTransfers.remove(owner);
        }
        if (player.m_284548_() != destination) {
            throw new IllegalStateException("Waking teleport was canceled before reaching "
                + destination.m_46472_().m_135782_());
        }
    }

    /**
     * Does nothing without a body id or an origin level. A DreamBodyEntity for which m_5803_ is
     * true gets m_5796_ before m_146870_ removes it; a body that cannot be found is ignored.
     */
    private void removeBody(DreamSession session) {
        if (session.bodyEntity().isEmpty()) {
            return;
        }
        ServerLevel origin = levelOrNull(session.originDimension());
        if (origin == null) {
            return;
        }
        Entity body = origin.m_8791_(session.bodyEntity().get());
        if (body instanceof DreamBodyEntity dreamBody && dreamBody.m_5803_()) {
            dreamBody.m_5796_();
        }
        if (body != null) {
            body.m_146870_();
        }
    }

    /**
     * For a bed, the position that BedBlock.m_260958_ offers for the bed's facing and the waking
     * yaw is used, or else 0.1 above the m_7494_ block at its centre. A recorded bed that is no
     * longer a BedBlock falls through to a search around the snapshot position (radius 0 to 4,
     * heights -1 to 2), then to the level spawn one block up.
     */
    private Vec3 findWakePosition(ServerLevel level, DreamSession session) {
        if (session.bedPos().isPresent()) {
            BlockPos bedPos = session.bedPos().get();
            BlockState state = level.m_8055_(bedPos);
            if (state.m_60734_() instanceof BedBlock) {
                Direction facing = state.m_61143_(BedBlock.f_54117_);
                Optional<Vec3> vanillaStandUp = BedBlock.m_260958_(
                    EntityType.f_20532_, level, bedPos, facing, session.waking().yaw());
                if (vanillaStandUp.isPresent()) {
                    return vanillaStandUp.get();
                }
                BlockPos above = bedPos.m_7494_();
                return new Vec3(above.m_123341_() + 0.5D, above.m_123342_() + 0.1D, above.m_123343_() + 0.5D);
            }
        }

        BlockPos origin = BlockPos.m_274561_(session.waking().x(), session.waking().y(), session.waking().z());
        for (int radius = 0; radius <= 4; radius++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                            continue;
                        }
                        BlockPos candidate = origin.m_7918_(dx, dy, dz);
                        if (safeStandingPosition(level, candidate)) {
                            return new Vec3(candidate.m_123341_() + 0.5D, candidate.m_123342_(), candidate.m_123343_() + 0.5D);
                        }
                    }
                }
            }
        }
        BlockPos spawn = level.m_220360_();
        return new Vec3(spawn.m_123341_() + 0.5D, spawn.m_123342_() + 1.0D, spawn.m_123343_() + 0.5D);
    }

    /**
     * Standing needs empty m_60812_ shapes at the feet and the block above, and a block below that
     * passes m_60783_ for the UP face. Unlike safeDreamEntryPosition, fluids are not checked.
     */
    private static boolean safeStandingPosition(ServerLevel level, BlockPos feet) {
        return level.m_8055_(feet).m_60812_(level, feet).m_83281_()
            && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()
            && level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP);
    }

    /**
     * Returns null when no level exists for that dimension id.
     */
    private ServerLevel levelOrNull(ResourceLocation dimension) {
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimension));
    }

    /**
     * Login recovery honours WAKE_ON_LOGOUT.
     */
    public void recoverOnLogin(ServerPlayer player) {
        recoverPlayer(player, true);
    }

    /**
     * After a clone the logout policy is ignored, so a dreamer keeps dreaming unless a wake is
     * pending.
     */
    public void recoverAfterClone(ServerPlayer player) {
        recoverPlayer(player, false);
    }

    /**
     * A session is looked up first in memory, then in the journal. With none, a player in a dream
     * world is adopted, and anyone else has respawn and visuals cleaned. With one, a pending wake
     * reason wins, then the logout rule when honoured. Otherwise a player no longer in a dream
     * world wakes with RECOVERY, and one still inside gets hunger and visuals re-applied.
     */
    private void recoverPlayer(ServerPlayer player, boolean honorLogoutPolicy) {
        DreamSession session = sessions.get(player.m_20148_());
        if (session == null) {
            session = journal.read(player.m_20148_()).orElse(null);
            if (session != null) {
                sessions.put(player.m_20148_(), session);
            }
        }
        if (session == null) {
            Optional<WorldDefinition> currentDream =
                WorldConfigRepository.get().snapshot().world(player.m_284548_());
            if (currentDream.isPresent()) {
                adoptUnexpectedDreamEntry(player, currentDream.get());
            } else {
                sanitizeRespawnPoint(player);
                ElsewhereNetwork.clearVisuals(player);
            }
            return;
        }

        if (session.pendingWakeReason().isPresent()
            || (honorLogoutPolicy && Config.WAKE_ON_LOGOUT.get())) {
            wake(player, session.pendingWakeReason().orElse(WakeReason.RECOVERY));
            return;
        }

        Optional<WorldDefinition> world = WorldConfigRepository.get().snapshot().world(player.m_284548_());
        if (world.isEmpty()) {
            wake(player, WakeReason.RECOVERY);
        } else {
            enforceHungerPolicy(player, world.get().gameplay == null ? new DreamGameplayPolicy() : world.get().gameplay);
            ElsewhereNetwork.sendVisuals(player, world.get());
        }
    }

    /**
     * Pending ingress and entry guards never survive logout. Without WAKE_ON_LOGOUT the session
     * stays in memory and in the journal for recoverOnLogin.
     */
    public void onLogout(ServerPlayer player) {
        pendingIngress.remove(player.m_20148_());
        pendingEntrySpawns.remove(player.m_20148_());
        if (Config.WAKE_ON_LOGOUT.get() && isDreaming(player)) {
            wake(player, WakeReason.LOGOUT);
        }
    }

    /**
     * Wakes each session whose bed lies in this level when the broken position is the bed
     * position, the position from m_7494_ or m_7495_, or one of its four horizontal neighbours.
     * The UUID overload is used, so offline owners get a pending wake. The values are copied
     * because waking removes sessions.
     */
    public void onBedBroken(ServerLevel level, BlockPos broken) {
        for (DreamSession session : List.copyOf(sessions.values())) {
            if (!session.originDimension().equals(level.m_46472_().m_135782_()) || session.bedPos().isEmpty()) {
                continue;
            }
            BlockPos bed = session.bedPos().get();
            if (bed.equals(broken) || bed.m_7494_().equals(broken) || bed.m_7495_().equals(broken)
                || bed.m_121945_(Direction.NORTH).equals(broken)
                || bed.m_121945_(Direction.SOUTH).equals(broken)
                || bed.m_121945_(Direction.EAST).equals(broken)
                || bed.m_121945_(Direction.WEST).equals(broken)) {
                wake(session.owner(), WakeReason.BED_BROKEN);
            }
        }
    }

    /**
     * Wakes online dreamers with SERVER_STOP while offline sessions stay journaled. Removing the
     * instance makes the next get build a fresh manager that reloads the journal.
     */
    public void shutdown() {
        for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) {
            if (isDreaming(player)) {
                wake(player, WakeReason.SERVER_STOP);
            }
        }
        pendingIngress.clear();
        pendingEntrySpawns.clear();
        INSTANCES.remove(server);
    }

    /**
     * guardUntilGameTime is compared against the m_129783_ level clock.
     */
    private record PendingDreamSpawn(
        ResourceLocation dimension, double x, double y, double z, float yaw, float pitch,
        long guardUntilGameTime
    ) {}

    /**
     * createdGameTime is read from the m_129783_ level clock and drives both the 2-tick repeat
     * check and the 40-tick expiry.
     */
    private record PendingDreamIngress(
        WakingSnapshot snapshot,
        ResourceLocation originDimension,
        Vec3 bodyPosition,
        float bodyYaw,
        BlockPos bedPos,
        ResourceLocation destination,
        long createdGameTime
    ) {}

    /**
     * Where the body is placed and where the player returns if adoption fails; bedPos is null when
     * no bed is involved.
     */
    private record WakingAnchor(
        ServerLevel level, Vec3 bodyPosition, float yaw, float pitch, BlockPos bedPos
    ) {}
}
