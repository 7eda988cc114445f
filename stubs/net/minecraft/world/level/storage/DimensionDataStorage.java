// Stand-in for the host: the SavedData of one level, kept by name and stored as <data folder>/<name>.dat.
// Written from the mod's callers.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) { this.dataFolder = dataFolder; }

    public File dataFile(String name) { return new File(dataFolder, name + ".dat"); }

    /** computeIfAbsent: the kept instance, else the one loaded from its file, else a new one. */
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T found = get(load, name);
        if (found != null) return found;
        T created = create.get();
        cache.put(name, created);
        return created;
    }

    /** The kept instance, else the one loaded from its file, else null. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(Function<CompoundTag, T> load, String name) {
        SavedData kept = cache.get(name);
        if (kept != null) return (T) kept;
        CompoundTag root;
        try {
            root = NbtIo.read(dataFile(name).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (root == null) return null;
        T loaded = load.apply(root.m_128441_("data") ? root.m_128469_("data") : new CompoundTag());
        if (loaded != null) cache.put(name, loaded);
        return loaded;
    }

    /** Saves every dirty instance to its file. */
    public void save() {
        cache.forEach((name, data) -> data.save(dataFile(name)));
    }
}
