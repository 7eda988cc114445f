/*
 * Routes Forge server events into the dream subsystems. Server lifecycle events reload the world
 * config, then start or stop the time, mob, boundary, door-route, lifecycle and dream-manager
 * services in a fixed order. Tick, sleep, damage, death, login, logout, clone and dimension events
 * go to DreamManager, often handed to the server's executor. Block and explosion events guard
 * Elsewhere doors and report broken beds.
 */
package patch.elsewhere;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.SleepingTimeCheckEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import patch.elsewhere.border.DreamBoundaryService;
import patch.elsewhere.command.ElsewhereCommands;
import patch.elsewhere.door.DoorRouteData;
import patch.elsewhere.door.ElsewhereDoorBlock;
import patch.elsewhere.dream.DreamManager;
import patch.elsewhere.dream.WakeReason;
import patch.elsewhere.time.DreamTimeService;
import patch.elsewhere.world.DreamMobPolicy;
import patch.elsewhere.world.DreamWorldLifecycleService;
import patch.elsewhere.world.OfflineWorldImporter;
import patch.elsewhere.world.WorldConfigRepository;
import patch.elsewhere.world.WorldDefinition;

public final class ElsewhereEvents {

    @SubscribeEvent
    public void serverAboutToStart(ServerAboutToStartEvent event) {
        // reload(null) runs before any level is loaded, and serverStarted reloads again with the
        // server once levels exist.
        WorldConfigRepository.Snapshot config = WorldConfigRepository.get().reload(null);
        // Import the configured offline worlds before the server loads its levels.
        OfflineWorldImporter.importConfigured(event.getServer(), config.worlds());
    }

    @SubscribeEvent
    public void serverStarted(ServerStartedEvent event) {
        // This reload replaces the pre-start snapshot, and every service below starts from this
        // same snapshot. DreamManager.get comes last, after the others are initialized.
        WorldConfigRepository.Snapshot config = WorldConfigRepository.get().reload(event.getServer());
        DreamTimeService.initialize(event.getServer(), config);
        DreamMobPolicy.enforceLoaded(event.getServer(), config);
        DreamBoundaryService.INSTANCE.enforceLoaded(event.getServer(), config);
        DoorRouteData.get(event.getServer()).ensure(event.getServer(), config, false);
        DreamWorldLifecycleService.get(event.getServer()).initialize(config);
        DreamManager.get(event.getServer());
    }

    @SubscribeEvent
    public void serverStopping(ServerStoppingEvent event) {
        // Shuts down the manager, then lifecycle, then time, which is the reverse of their start
        // order.
        DreamManager.get(event.getServer()).shutdown();
        DreamWorldLifecycleService.get(event.getServer()).shutdown();
        DreamTimeService.shutdown(event.getServer());
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        ElsewhereCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void levelTick(TickEvent.LevelTickEvent event) {
        // Acts only in the END phase, only on server levels, and only when m_46467_() is a
        // multiple of 20, so boundary and lifecycle checks are throttled rather than run each
        // tick.
        if (
            event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level && level.m_46467_() % 20L == 0L
        ) {
            DreamBoundaryService.INSTANCE.enforceLevel(level);
            DreamWorldLifecycleService.get(level.m_7654_()).tickLevel(level);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void allowDaytimeBedUse(SleepingTimeCheckEvent event) {
        // Lowest priority lets other handlers decide first. This one acts only if the result is
        // still DEFAULT, the entity is a ServerPlayer and m_46461_() holds for its level. It then
        // allows bed use only when DreamManager reports the player eligible.
        if (
            !(event.getEntity() instanceof ServerPlayer player)
                || !player.m_9236_().m_46461_()
                || event.getResult() != Event.Result.DEFAULT
        ) return;
        if (DreamManager.get(player.f_8924_).isEligibleForDreamBed(player)) event.setResult(
            Event.Result.ALLOW
        );
    }

    @SubscribeEvent
    public void playerTick(TickEvent.PlayerTickEvent event) {
        // Requires f_46443_ to be false, so only the server-side END tick of a ServerPlayer is
        // forwarded.
        if (
            event.phase == TickEvent.Phase.END &&
                !event.player.m_9236_().f_46443_ &&
                event.player instanceof ServerPlayer player
        ) DreamManager.get(player.f_8924_).tickPlayer(player);
    }

    @SubscribeEvent
    public void entityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level.f_46443_) return;
        // Cancelling the join keeps any entity that DreamMobPolicy rejects out of the level.
        if (DreamMobPolicy.rejects(event.getEntity(), level)) event.setCanceled(true);
    }

    @SubscribeEvent
    public void livingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        DreamManager dreams = DreamManager.get(player.f_8924_);
        // A waking hit is cancelled outright and the player is woken instead. The reason is DEATH
        // when health minus damage is zero or less, otherwise DAMAGE. For example, 6 health and 8
        // damage gives -2, which means DEATH.
        if (!dreams.shouldWakeForDamage(player, event.getAmount())) return;
        event.setCanceled(true);
        dreams.wake(player,
            player.m_21223_() - event.getAmount() <= 0.0F ? WakeReason.DEATH : WakeReason.DAMAGE);
    }

    @SubscribeEvent
    public void livingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        DreamManager dreams = DreamManager.get(player.f_8924_);
        // The death is cancelled before wake runs, so a dreamer the manager covers is woken rather
        // than killed.
        if (!dreams.shouldWakeForDeath(player)) return;
        event.setCanceled(true);
        dreams.wake(player, WakeReason.DEATH);
    }

    @SubscribeEvent
    public void playerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login recovery is passed to the server executor instead of being called directly from
        // the event.
        if (event.getEntity() instanceof ServerPlayer player) player.f_8924_.execute(() ->
            DreamManager.get(player.f_8924_).recoverOnLogin(player)
        );
    }

    @SubscribeEvent
    public void playerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The level is captured before onLogout runs, so markVacated receives the level the
            // player was in at logout.
            ServerLevel source = player.m_284548_();
            DreamManager.get(player.f_8924_).onLogout(player);
            player.f_8924_.execute(() -> DreamWorldLifecycleService.get(player.f_8924_).markVacated(source));
        }
    }

    @SubscribeEvent
    public void playerClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player) player.f_8924_.execute(() ->
            DreamManager.get(player.f_8924_).recoverAfterClone(player)
        );
    }

    @SubscribeEvent
    public void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The from-level may be null. If it is present, it is marked vacated before tickPlayer
            // re-evaluates the player.
            var fromLevel = player.f_8924_.m_129880_(event.getFrom());
            player.f_8924_.execute(() -> {
                if (fromLevel != null) {
                    DreamWorldLifecycleService.get(player.f_8924_).markVacated(fromLevel);
                }
                DreamManager.get(player.f_8924_).tickPlayer(player);
            });
        }
    }

    @SubscribeEvent
    public void travelToDimension(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        DreamManager dreams = DreamManager.get(player.f_8924_);
        // For a dream target with a definition and a loaded level, travel is cancelled with a
        // message while the lifecycle service reports that the level is not ready for entry.
        boolean targetIsDream =
            WorldConfigRepository.get().snapshot().isDreamDimension(event.getDimension().m_135782_());
        if (targetIsDream) {
            Optional<WorldDefinition> target =
                WorldConfigRepository.get().snapshot().world(event.getDimension().m_135782_());
            var targetLevel = player.f_8924_.m_129880_(event.getDimension());
            if (
                target.isPresent() &&
                    targetLevel != null &&
                    !DreamWorldLifecycleService.get(player.f_8924_).readyForEntry(targetLevel, target.get())
            ) {
                event.setCanceled(true);
                player.m_5661_(
                    Component.m_237113_(
                        "That dream is resetting; its previous visit is still unloading."
                    ),
                    true
                );
                return;
            }
        }
        // A dreamer bound for a non-dream dimension without an allowed waking transfer is stopped
        // and woken with DIMENSION_ESCAPE. A non-dreamer entering a dream dimension is prepared as
        // external ingress. Dreamers moving between dream dimensions match neither branch.
        if (dreams.isDreaming(player) && !dreams.allowsWakingTransfer(player) && !targetIsDream) {
            event.setCanceled(true);
            player.f_8924_.execute(() -> dreams.wake(player, WakeReason.DIMENSION_ESCAPE));
        } else if (!dreams.isDreaming(player) && targetIsDream) {
            dreams.prepareExternalDreamIngress(player, event.getDimension().m_135782_());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void protectElsewhereDoors(BlockEvent.BreakEvent event) {
        if (!(event.getState().m_60734_() instanceof ElsewhereDoorBlock)) return;
        if (!event.getPlayer().m_20310_(2)) {
            event.setCanceled(true);
            event.getPlayer().m_5661_(Component.m_237113_("Only operators can break Elsewhere doors."), true);
            return;
        }
        if (!event.getPlayer().m_6144_()) {
            event.setCanceled(true);
            event.getPlayer().m_5661_(Component.m_237113_("Hold Shift while breaking an Elsewhere door."), true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void protectElsewhereDoorsFromExplosions(ExplosionEvent.Detonate event) {
        // Door positions are dropped from the affected list, so the explosion still destroys other
        // blocks but leaves doors standing.
        event.getAffectedBlocks().removeIf(pos -> event.getLevel().m_8055_(pos).m_60734_() instanceof ElsewhereDoorBlock);
    }

    @SubscribeEvent
    public void bedBroken(BlockEvent.BreakEvent event) {
        if (
            event.getLevel() instanceof ServerLevel level && event.getState().m_60734_() instanceof BedBlock
        ) DreamManager.get(level.m_7654_()).onBedBroken(level, event.getPos());
    }
}
