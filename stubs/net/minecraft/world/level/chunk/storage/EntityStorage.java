// Stand-in for the host: the saved non-player entities of one level, per chunk, in <level>/entities/entities.dat.
// Written from the mod's callers.
package net.minecraft.world.level.chunk.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.entity.ChunkEntities;

/**
 * Keeps every chunk in one NBT file, read whole in the constructor and written only by flush(),
 * unlike the game's storage, which reads and writes each chunk's entities asynchronously in region
 * files.
 */
public class EntityStorage {
    private final ServerLevel f_156538_;
    private final File file;
    /** Saved entity tags per chunk key (x << 32 | z). */
    private final Map<Long, ListTag> chunks = new LinkedHashMap<>();

    public EntityStorage(ServerLevel level, Path levelFolder) {
        this.f_156538_ = level;
        this.file = levelFolder.resolve("entities").resolve("entities.dat").toFile();
        CompoundTag root;
        try {
            root = NbtIo.read(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ListTag list = root == null ? null : root.m_128437_("Chunks", Tag.TAG_COMPOUND);
        for (int i = 0; list != null && i < list.size(); i++) {
            CompoundTag chunk = list.m_128728_(i);
            chunks.put(chunk.m_128454_("Key"), chunk.m_128437_("Entities", Tag.TAG_COMPOUND));
        }
    }

    public static long chunkKey(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }
    public Iterable<Long> storedChunks() { return new ArrayList<>(chunks.keySet()); }

    /** Replaces the saved entities of the chunk with these. */
    public void storeEntities(ChunkEntities<Entity> entities) {
        ListTag list = new ListTag();
        for (Entity e : entities.getEntities()) {
            CompoundTag tag = new CompoundTag();
            if (e.m_20086_(tag)) list.add(tag);
        }
        long key = chunkKey(entities.chunkX(), entities.chunkZ());
        if (list.size() == 0) chunks.remove(key); else chunks.put(key, list);
    }

    /** Writes the stored chunks to the file. */
    public void flush() {
        ListTag list = new ListTag();
        chunks.forEach((key, entities) -> {
            CompoundTag chunk = new CompoundTag();
            chunk.m_128356_("Key", key);
            chunk.m_128365_("Entities", entities);
            list.add(chunk);
        });
        CompoundTag root = new CompoundTag();
        root.m_128365_("Chunks", list);
        try {
            NbtIo.write(root, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Re-creates the saved entities (through EntityType.create(tag, level)). */
    public List<Entity> loadEntities() {
        List<Entity> out = new ArrayList<>();
        for (ListTag list : chunks.values()) {
            for (int i = 0; i < list.size(); i++) {
                EntityType.m_20642_(list.m_128728_(i), f_156538_).ifPresent(out::add);
            }
        }
        return out;
    }
}
