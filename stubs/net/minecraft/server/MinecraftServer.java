// Stand-in for the host: the integrated (single-player) server: levels, players, commands, tick loop, stop. Written from the mod's callers.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.StandInConnection;

/**
 * Keeps the levels in creation order, the player list and a queue of tasks, and does work only
 * when a caller runs tickServer or stopServer; unlike the game, it has no thread or loop of its
 * own.
 */
public class MinecraftServer {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Thread serverThread = Thread.currentThread();
    private int runningTasks;
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(Path worldFolder) { this.worldFolder = worldFolder.toAbsolutePath().normalize(); }

    /** Creates the overworld, nether and end plus each datapack dimension (datapacks/x/data/ns/dimension/path.json). */
    public void createLevels() {
        serverThread = Thread.currentThread();
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) addLevel(key);
        final Path packs = worldFolder.resolve("datapacks");
        if (!Files.isDirectory(packs)) return;
        // Only pack folders are walked, so a dimension file inside a zipped pack gets no level
        // here, while the game reads zipped packs too.
        try (Stream<Path> files = Files.walk(packs)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                final Path rel = packs.relativize(file);
                // <pack>/data/<ns>/dimension/<path>.json
                if (rel.getNameCount() < 5 || !rel.getName(1).toString().equals("data")
                        || !rel.getName(3).toString().equals("dimension")) continue;
                final String path = rel.subpath(4, rel.getNameCount()).toString().replace('\\', '/');
                final ResourceLocation id = new ResourceLocation(rel.getName(2).toString(), path.substring(0, path.length() - 5));
                final ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
                if (!levels.containsKey(key)) addLevel(key);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the world's datapacks", e);
        }
    }

    private void addLevel(ResourceKey<Level> key) {
        final Path folder = dimensionFolder(key);
        levels.put(key, new ServerLevel(this, key, folder));
    }

    /** The save folder of a dimension: the world folder for the overworld, else dimensions/<ns>/<path>. */
    public Path dimensionFolder(ResourceKey<Level> key) {
        if (key == Level.f_46428_) return worldFolder;
        final ResourceLocation id = key.m_135782_();
        return worldFolder.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
    }

    public Path worldFolder() { return worldFolder; }

    /** getWorldPath(LevelResource): folders inside the world folder (ROOT is the world folder itself). */
    public Path m_129843_(LevelResource resource) {
        return resource == LevelResource.f_78182_ ? worldFolder : worldFolder.resolve(resource.toString()).normalize();
    }

    /** overworld() */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    /** getLevel(key) */
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    /** getAllLevels() */
    public Iterable<ServerLevel> m_129785_() { return List.copyOf(levels.values()); }

    /** getPlayerList() */
    public PlayerList m_6846_() { return playerList; }

    /** getCommands() */
    public Commands m_129892_() { return commands; }

    /** As the game: on the server thread outside a task it runs now, otherwise it runs before the next tick. */
    public void execute(Runnable r) {
        if (Thread.currentThread() == serverThread && runningTasks == 0) r.run();
        else tasks.add(r);
    }

    public void runQueuedTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            runningTasks++;
            try {
                task.run();
            } finally {
                runningTasks--;
            }
        }
    }

    /** One server tick: queued tasks, client packets, each level (with its entities and players), time sync. */
    public void tickServer() {
        serverThread = Thread.currentThread();
        // Forge's server also posts a TickEvent.ServerTickEvent at the start and end of each tick;
        // none is posted here, only the level tick events.
        runQueuedTasks();
        StandInConnection.drainToServer();
        tickCount++;
        for (ServerLevel level : m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, () -> true));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, () -> true));
        }
        if (tickCount % 20 == 0) sendTime();
        runQueuedTasks();
    }

    private void sendTime() {
        final ServerLevel overworld = m_129783_();
        for (ServerPlayer player : playerList.m_11314_()) {
            if (player.f_8906_ == null) continue;
            // Always passes true for the daylight cycle, whereas the game passes the
            // doDaylightCycle rule, so a stopped cycle is never sent as a negative day time from
            // here.
            player.f_8906_.send(new ClientboundSetTimePacket(player.m_9236_().m_46467_(), overworld.m_46468_(), true));
        }
    }

    /** Stop: ServerStoppingEvent, players saved and removed, levels saved, ServerStoppedEvent. */
    public void stopServer() {
        if (!running) return;
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        runQueuedTasks();
        playerList.m_11302_();
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) playerList.remove(player);
        for (ServerLevel level : m_129785_()) level.save(null, true, false);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
