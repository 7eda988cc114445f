package patch.elsewhere.time;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import patch.elsewhere.network.ElsewhereNetwork;
import patch.elsewhere.world.WorldConfigRepository;
import patch.elsewhere.world.WorldDefinition;

/**
 * Own clocks for dream worlds that set both daylightCycle and fixedTime (no native time). A clock
 * starts at the world's fixedTime; with daylightCycle it advances by one per level tick, otherwise
 * it holds its value until /time changes it. Clocks live in memory only and restart from fixedTime
 * after a server restart. Setting the level's own dayTime is never used for a controlled level.
 */
public final class DreamTimeService {
    private static final Map<MinecraftServer, DreamTimeService> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    private final MinecraftServer server;
    private final Map<ResourceLocation, Clock> clocks = new HashMap<>();

    private DreamTimeService(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Re-entrant: runs at start and after every reload or config edit. A world still controlled
     * with the same fixedTime keeps its running clock; a changed fixedTime restarts it there.
     */
    public static void initialize(MinecraftServer server, WorldConfigRepository.Snapshot config) {
        DreamTimeService service = INSTANCES.computeIfAbsent(server, DreamTimeService::new);
        Map<ResourceLocation, Clock> previous = new HashMap<>(service.clocks);
        service.clocks.clear();
        for (WorldDefinition world : config.worlds()) {
            if (world.usesNativeTime()) {
                continue;
            }
            long fixed = world.fixedTimeValue();
            Clock old = previous.get(world.dimensionId());
            Clock clock = old != null && old.fixedTime == fixed ? old : new Clock(fixed);
            clock.world = world;
            service.clocks.put(world.dimensionId(), clock);
        }
    }

    public static void shutdown(MinecraftServer server) {
        INSTANCES.remove(server);
    }

    public static Optional<DreamTimeService> find(MinecraftServer server) {
        return Optional.ofNullable(INSTANCES.get(server));
    }

    /** Called every tick for every level and inside every setDayTime, so it stays a map lookup. */
    public static boolean controls(ServerLevel level) {
        return clock(level) != null;
    }

    public static long setTime(ServerLevel level, long time) {
        Clock clock = clock(level);
        if (clock == null) {
            return level.m_46468_();
        }
        clock.time = time;
        pushToPlayers(level, clock);
        return clock.time;
    }

    public static long addTime(ServerLevel level, long amount) {
        Clock clock = clock(level);
        if (clock == null) {
            return level.m_46468_();
        }
        clock.time += amount;
        pushToPlayers(level, clock);
        return clock.time;
    }

    /** Runs once per level tick after vanilla tickTime; clients predict the same +1 per tick. */
    public static void tick(ServerLevel level) {
        Clock clock = clock(level);
        if (clock != null && clock.world.daylightCycleEnabled()) {
            clock.time++;
        }
    }

    /**
     * Any world: its own clock when controlled, else the fixed value when it does not use native
     * time, else the level's native time.
     */
    public long time(WorldDefinition world) {
        Clock clock = clocks.get(world.dimensionId());
        if (clock != null) {
            return clock.time;
        }
        if (!world.usesNativeTime()) {
            return world.fixedTimeValue();
        }
        ServerLevel level = server.m_129880_(world.dimensionKey());
        return (level != null ? level : server.m_129783_()).m_46468_();
    }

    private static Clock clock(ServerLevel level) {
        DreamTimeService service = INSTANCES.get(level.m_7654_());
        return service == null ? null : service.clocks.get(level.m_46472_().m_135782_());
    }

    /** Clients ignore vanilla time packets for controlled levels, so a jump is sent explicitly. */
    private static void pushToPlayers(ServerLevel level, Clock clock) {
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (player.m_284548_() == level) {
                ElsewhereNetwork.sendVisuals(player, clock.world, clock.time);
            }
        }
    }

    private static final class Clock {
        private final long fixedTime;
        private long time;
        private WorldDefinition world;

        private Clock(long fixedTime) {
            this.fixedTime = fixedTime;
            this.time = fixedTime;
        }
    }
}
