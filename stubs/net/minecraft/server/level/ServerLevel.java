// Stand-in for the host: a server level: flat ground plus saved block changes, block entities, non-player
// entities and SavedData under its folder (<world> for the overworld, <world>/dimensions/<ns>/<path> otherwise),
// the overworld's clock (shared by the other levels), and entity ticking. Written from the mod's callers.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.storage.EntityStorage;
import net.minecraft.world.level.chunk.storage.SectionStorage;
import net.minecraft.world.level.entity.ChunkEntities;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path levelFolder;
    private final File blocksFile;
    private final ServerChunkCache chunkCache;
    private DimensionDataStorage dataStorage;
    private SectionStorage<BlockState> sectionStorage;
    private EntityStorage entityStorage;
    /** Saved block sections by SectionPos long, as last read or written. */
    private final Map<Long, CompoundTag> savedSections = new LinkedHashMap<>();
    private long seed;
    private boolean loading;
    /** Whether day time advances each tick (the daylight cycle game rule). */
    public boolean daylightCycle = true;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> key, Path folder) {
        super(key, false);
        this.server = server;
        this.levelFolder = levelFolder(folder, m_46472_());
        this.blocksFile = levelFolder.resolve("region").resolve("blocks.dat").toFile();
        this.chunkCache = new ServerChunkCache(this);
        load();
    }

    /** The overworld uses the world folder itself, other levels <world>/dimensions/<ns>/<path>. */
    private static Path levelFolder(Path folder, ResourceKey<Level> key) {
        ResourceLocation id = key.m_135782_();
        Path own = Path.of("dimensions", id.getNamespace(), id.getPath());
        return key == Level.f_46428_ || folder.endsWith(own) ? folder : folder.resolve(own);
    }

    private void load() {
        loading = true;
        try {
            if (dataStorage == null) dataStorage = new DimensionDataStorage(levelFolder.resolve("data").toFile());
            sectionStorage = new SectionStorage<>(this);
            entityStorage = new EntityStorage(this, levelFolder);
            CompoundTag root = NbtIo.read(blocksFile.toPath());
            seed = root != null && root.m_128441_("Seed") ? root.m_128454_("Seed") : seed != 0L ? seed : new Random().nextLong();
            if (root != null) {
                gameTime = root.m_128454_("GameTime");
                dayTime = root.m_128454_("DayTime");
                ListTag sections = root.m_128437_("Sections", Tag.TAG_COMPOUND);
                for (int i = 0; i < sections.size(); i++) {
                    CompoundTag section = sections.m_128728_(i);
                    savedSections.put(section.m_128454_("Key"), section);
                    ListTag list = section.m_128437_("Blocks", Tag.TAG_COMPOUND);
                    for (int j = 0; j < list.size(); j++) loadBlock(list.m_128728_(j));
                }
            }
            for (Entity e : entityStorage.loadEntities()) m_7967_(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            loading = false;
        }
    }

    private void loadBlock(CompoundTag tag) {
        BlockPos pos = BlockPos.m_122022_(tag.m_128454_("Pos"));
        BlockState state = Block.stateFromString(tag.m_128461_("State"));
        if (state == null) return;
        m_7731_(pos, state, 2);
        BlockEntity be = m_7702_(pos);
        if (be != null && tag.m_128441_("BlockEntity")) be.m_142466_(tag.m_128469_("BlockEntity"));
    }

    /**
     * Unloads every chunk of the level (its chunk source does so once no ticket holds them): writes what a chunk unload
     * writes (the changed sections and the entities, through SectionStorage and EntityStorage), then reads the level
     * back from disk, as the chunks would be when needed again.
     */
    void unloadAll() {
        writeChunks();
        blocks.clear();
        blockEntities.values().forEach(BlockEntity::setRemoved);
        blockEntities.clear();
        entities.removeIf(e -> !(e instanceof Player));
        savedSections.clear();
        load();
    }

    @Override protected void blockChanged(BlockPos pos) {
        if (loading) return;
        sectionStorage.setDirty(SectionPos.of(pos).asLong());
        chunkCache.markLoaded(pos.m_123341_(), pos.m_123343_());
    }

    /** save: writes the changed block sections, the entities (per chunk) and the dirty SavedData. */
    public void save(ProgressListener progress, boolean flush, boolean skipSave) {
        if (skipSave) return;
        dataStorage.save();
        writeChunks();
    }

    /** Writes the changed block sections and the entities (per chunk) to the level folder. */
    private void writeChunks() {
        Map<Long, List<BlockPos>> bySection = new HashMap<>();
        Set<BlockPos> positions = new LinkedHashSet<>(blocks.keySet());
        positions.addAll(blockEntities.keySet());
        for (BlockPos pos : positions) bySection.computeIfAbsent(SectionPos.of(pos).asLong(), k -> new ArrayList<>()).add(pos);
        for (long key : sectionStorage.takeDirty()) {
            ListTag list = new ListTag();
            for (BlockPos pos : bySection.getOrDefault(key, List.of())) {
                CompoundTag tag = new CompoundTag();
                tag.m_128356_("Pos", pos.m_121878_());
                tag.m_128359_("State", m_8055_(pos).toString());
                BlockEntity be = m_7702_(pos);
                if (be != null) tag.m_128365_("BlockEntity", be.saveWithoutMetadata());
                list.add(tag);
            }
            if (list.size() == 0) {
                savedSections.remove(key);
            } else {
                CompoundTag section = new CompoundTag();
                section.m_128356_("Key", key);
                section.m_128365_("Blocks", list);
                savedSections.put(key, section);
            }
        }
        CompoundTag root = new CompoundTag();
        root.m_128356_("Seed", seed);
        root.m_128356_("GameTime", gameTime);
        root.m_128356_("DayTime", dayTime);
        ListTag sections = new ListTag();
        savedSections.values().forEach(sections::add);
        root.m_128365_("Sections", sections);
        try {
            NbtIo.write(root, blocksFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        Map<Long, List<Entity>> byChunk = new LinkedHashMap<>();
        for (Long key : entityStorage.storedChunks()) byChunk.put(key, new ArrayList<>());
        for (Entity e : entities) {
            if (e instanceof Player || e.m_213877_()) continue;
            long key = EntityStorage.chunkKey(SectionPos.m_123171_((int) Math.floor(e.m_20185_())), SectionPos.m_123171_((int) Math.floor(e.m_20189_())));
            byChunk.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
        }
        byChunk.forEach((key, list) -> entityStorage.storeEntities(new ChunkEntities<>((int) (key >> 32), (int) (long) key, list)));
        entityStorage.flush();
    }

    /** One server tick of this level: the night skip once every player sleeps long enough, time, then every entity. */
    public void tick() {
        final List<ServerPlayer> awake = players();
        awake.removeIf(ServerPlayer::m_5833_);
        if (!awake.isEmpty() && awake.stream().allMatch(ServerPlayer::isSleepingLongEnough)) {
            if (daylightCycle) setDayTime((m_46468_() + 24000L) / 24000L * 24000L);
            for (ServerPlayer p : awake) p.m_6145_(false, false);
        }
        tickTime();
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_() && entities.contains(e)) e.m_8119_();
        }
        entities.removeIf(Entity::m_213877_);
        chunkCache.tick();
    }

    /**
     * The level holding the clock: the overworld; other levels read (and cannot write) its time, as their level
     * data is derived from the overworld's.
     */
    private ServerLevel timeSource() {
        if (m_46472_() == Level.f_46428_) return this;
        ServerLevel overworld = server.m_129783_();
        return overworld == null ? this : overworld;
    }
    @Override public long m_46467_() { ServerLevel t = timeSource(); return t == this ? gameTime : t.m_46467_(); }
    @Override public long m_46468_() { ServerLevel t = timeSource(); return t == this ? dayTime : t.m_46468_(); }

    /** Advances the game time, and the day time when the daylight cycle runs (only the clock's owner changes). */
    public void tickTime() {
        if (timeSource() == this) gameTime++;
        if (daylightCycle) setDayTime(m_46468_() + 1L);
    }
    /** Sets the day time; a level whose clock is the overworld's ignores it. */
    public void setDayTime(long time) {
        if (timeSource() == this) dayTime = time;
    }
    /** setDayTime */
    public void m_8615_(long time) { setDayTime(time); }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public ServerChunkCache m_7726_() { return chunkCache; }
    /** getSharedSpawnPos: above the ground at 0, 0. */
    public BlockPos m_220360_() { return new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0); }
    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return entityList(); }
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
    /** sendParticles: particles are not drawn by the stand-in; no player is sent any. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }
    /** getEntity(UUID) */
    public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (id.equals(e.m_20148_()) && !e.m_213877_()) return e;
        return null;
    }
    public long m_7328_() { return seed; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
}
