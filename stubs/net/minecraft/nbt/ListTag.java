// Stand-in for the host: an NBT list (tags of one type). Written from the mod's callers.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() { }

    @Override
    public byte m_7060_() { return TAG_LIST; }

    /** The element type id; 0 while empty and untyped. */
    public int getElementType() { return type; }

    /** copy (deep) */
    @Override
    public ListTag m_6426_() {
        final ListTag copy = new ListTag();
        copy.type = type;
        for (Tag tag : list) copy.list.add(tag.m_6426_());
        return copy;
    }

    @Override
    public String m_7916_() { return toString(); }

    /** getCompound: an empty compound when the index or type does not fit. */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    private boolean accepts(Tag t) {
        if (t.m_7060_() == TAG_END) return false;
        if (type == TAG_END) {
            type = t.m_7060_();
            return true;
        }
        return type == t.m_7060_();
    }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public int size() { return list.size(); }

    /** Adds the tag; false (not added) when its type differs from the list's. */
    @Override
    public boolean add(Tag t) {
        if (!accepts(t)) return false;
        list.add(t);
        return true;
    }

    @Override
    public void add(int index, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Tag type " + t.m_7060_() + " in a list of " + type);
        list.add(index, t);
    }

    @Override
    public Tag set(int index, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Tag type " + t.m_7060_() + " in a list of " + type);
        return list.set(index, t);
    }

    @Override
    public Tag remove(int index) {
        final Tag removed = list.remove(index);
        if (list.isEmpty()) type = TAG_END;
        return removed;
    }

    @Override
    public void clear() {
        list.clear();
        type = TAG_END;
    }

    /** Stand-in: the element type for a list read from a file. */
    void setElementType(int type) { this.type = (byte) type; }
}
