// Stand-in for the host: data saved to its own file under the level's data folder when dirty. Written from the mod's callers.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    public SavedData() { }
    /** save: writes the data into tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);
    /** setDirty */
    public void m_77762_() { setDirty(true); }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    /** Writes {data: ...} to file when dirty. */
    public void save(File file) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        try {
            NbtIo.write(root, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        setDirty(false);
    }
}
