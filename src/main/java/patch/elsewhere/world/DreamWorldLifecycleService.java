package patch.elsewhere.world;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import patch.elsewhere.Config;
import patch.elsewhere.Elsewhere;
import patch.elsewhere.door.DoorConfigurationService;

/**
 * Runs RESET_WHEN_EMPTY worlds. Their saves are always discarded, so the folder on disk keeps the
 * template (or the state before the first visit). When the last player leaves, the world drains:
 * entry is refused until the game has unloaded its chunks, which it reads back from disk when they
 * are needed again; the configured doors are placed at each entry. Chunks still loaded after
 * resetDrainTimeoutTicks (forced chunks, whose tickets are never removed) keep the current
 * in-memory visit instead.
 */
public final class DreamWorldLifecycleService {
    private static final Map<MinecraftServer, DreamWorldLifecycleService> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private final MinecraftServer server;
    /**
     * Game time at which each vacated world started draining, by dimension id.
     */
    private final Map<String, Long> draining = new HashMap<>();
    /**
     * Reset worlds seen occupied since their last reset or drain.
     */
    private final Set<String> visited = new HashSet<>();

    private DreamWorldLifecycleService(MinecraftServer server) {
        this.server = server;
    }

    public static DreamWorldLifecycleService get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, DreamWorldLifecycleService::new);
    }

    /**
     * Reads only the config, so it answers while levels are built and after shutdown.
     */
    public static boolean discardsWorldSaves(ServerLevel level) {
        return WorldConfigRepository.get().snapshot().world(level)
                .map(DreamWorldLifecycleService::resets)
                .orElse(false);
    }

    public void initialize(WorldConfigRepository.Snapshot config) {
        draining.clear();
        visited.clear();
    }

    public void reconcile(WorldConfigRepository.Snapshot config) {
        draining.keySet().removeIf(dimension -> config.worlds().stream()
                .noneMatch(world -> resets(world) && world.dimensionId().toString().equals(dimension)));
        restoreDoors(config);
    }

    public void shutdown() {
        draining.clear();
        visited.clear();
        INSTANCES.remove(server);
    }

    public void markVacated(ServerLevel level) {
        WorldConfigRepository.get().snapshot().world(level).ifPresent(world -> {
            if (resets(world) && !occupied(level)) {
                visited.remove(key(level));
                draining.putIfAbsent(key(level), level.m_46467_());
            }
        });
    }

    /**
     * Called every 20 ticks for every level. A reset world seen occupied and now empty drains even
     * if no markVacated reached it.
     */
    public void tickLevel(ServerLevel level) {
        String key = key(level);
        WorldDefinition world = WorldConfigRepository.get().snapshot().world(level)
                .filter(DreamWorldLifecycleService::resets)
                .orElse(null);
        if (world == null) {
            draining.remove(key);
            visited.remove(key);
            return;
        }
        if (occupied(level)) {
            draining.remove(key);
            // Also when a player logged back in inside it: doors come back on the first tick seen occupied.
            if (visited.add(key)) ensureDoors(level, world);
            return;
        }
        Long since = draining.get(key);
        if (since == null) {
            if (visited.remove(key)) draining.put(key, level.m_46467_());
            return;
        }
        if (level.m_7726_().m_8482_() == 0) {
            draining.remove(key);
            Elsewhere.LOGGER.info("Reset dream world '{}' after its last visit.", world.id);
        } else if (level.m_46467_() - since >= Config.RESET_DRAIN_TIMEOUT_TICKS.get()) {
            draining.remove(key);
            Elsewhere.LOGGER.warn("Dream world '{}' still holds chunk tickets after {} ticks; keeping the current visit.",
                    world.id, Config.RESET_DRAIN_TIMEOUT_TICKS.get());
        }
    }

    /**
     * False only while a vacated reset world is still draining and nobody is inside. Otherwise a reset
     * world's configured doors are placed for the entry, as its chunks come back from disk without them.
     */
    public boolean readyForEntry(ServerLevel level, WorldDefinition world) {
        if (world == null || !resets(world)) return true;
        if (draining.containsKey(key(level)) && !occupied(level)) return false;
        ensureDoors(level, world);
        return true;
    }

    private void restoreDoors(WorldConfigRepository.Snapshot config) {
        for (WorldDefinition world : config.worlds()) {
            if (!resets(world)) continue;
            ServerLevel level = server.m_129880_(world.dimensionKey());
            if (level != null && occupied(level)) ensureDoors(level, world);
        }
    }

    private static void ensureDoors(ServerLevel level, WorldDefinition world) {
        try {
            DoorConfigurationService.ensureWorld(level, world);
        } catch (RuntimeException exception) {
            Elsewhere.LOGGER.error("Could not restore the configured doors of '{}': {}", world.id, exception.toString());
        }
    }

    private boolean occupied(ServerLevel level) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_284548_() == level) return true;
        }
        return false;
    }

    private static boolean resets(WorldDefinition world) {
        return world.resetMode == WorldResetMode.RESET_WHEN_EMPTY;
    }

    private static String key(ServerLevel level) {
        return level.m_46472_().m_135782_().toString();
    }
}
