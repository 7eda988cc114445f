// Stand-in for the host: tracks which 16x16x16 sections of a level changed since the last save. Written from the mod's callers.
package net.minecraft.world.level.chunk.storage;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.level.LevelHeightAccessor;

public class SectionStorage<R> {
    protected final LevelHeightAccessor f_156618_;
    private final Set<Long> dirty = new LinkedHashSet<>();

    public SectionStorage(LevelHeightAccessor level) { this.f_156618_ = level; }

    /** Marks the section (SectionPos long) as changed; only changed sections are written on save. */
    public void setDirty(long sectionKey) { dirty.add(sectionKey); }
    /** The changed sections, forgetting them. */
    public Set<Long> takeDirty() {
        Set<Long> out = new LinkedHashSet<>(dirty);
        dirty.clear();
        return out;
    }
}
