// Stand-in for the host: an NBT compound (an ordered map of named tags). Written from the mod's callers.
package net.minecraft.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() { }

    @Override
    public byte m_7060_() { return TAG_COMPOUND; }

    /** copy (deep) */
    @Override
    public CompoundTag m_6426_() {
        final CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    @Override
    public String m_7916_() { return toString(); }

    // --- put

    /** put: returns the tag it replaced. */
    public Tag m_128365_(String key, Tag v) {
        if (v == null) throw new NullPointerException("Null tag for key " + key);
        return tags.put(key, v);
    }

    /** putByte */
    public void m_128344_(String key, byte v) { tags.put(key, ValueTag.ofByte(v)); }

    /** putInt */
    public void m_128405_(String key, int v) { tags.put(key, ValueTag.ofInt(v)); }

    /** putLong */
    public void m_128356_(String key, long v) { tags.put(key, ValueTag.ofLong(v)); }

    /** putFloat */
    public void m_128350_(String key, float v) { tags.put(key, ValueTag.ofFloat(v)); }

    /** putDouble */
    public void m_128347_(String key, double v) { tags.put(key, ValueTag.ofDouble(v)); }

    /** putString */
    public void m_128359_(String key, String v) { tags.put(key, ValueTag.ofString(v)); }

    /** putBoolean: a byte 1 or 0. */
    public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }

    /** putIntArray */
    public void m_128385_(String key, int[] v) { tags.put(key, ValueTag.ofInts(v)); }

    /** putUUID: an int array of four. */
    public void m_128362_(String key, UUID v) {
        final long most = v.getMostSignificantBits();
        final long least = v.getLeastSignificantBits();
        m_128385_(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    // --- queries

    /** get */
    public Tag m_128423_(String key) { return tags.get(key); }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** getAllKeys */
    public Set<String> m_128431_() { return Collections.unmodifiableSet(tags.keySet()); }

    /** merge: copies the other's tags in, merging nested compounds. */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((key, tag) -> {
            if (tag instanceof CompoundTag nested && tags.get(key) instanceof CompoundTag mine) mine.m_128391_(nested);
            else tags.put(key, tag.m_6426_());
        });
        return this;
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ValueTag v && v.m_7060_() == TAG_INT_ARRAY && ((int[]) v.value()).length == 4;
    }

    // --- get: a missing or mistyped key gives 0, "", or an empty tag

    private Number number(String key) { return tags.get(key) instanceof ValueTag v ? v.number() : 0; }

    private Object value(String key, int type) {
        return tags.get(key) instanceof ValueTag v && v.m_7060_() == type ? v.value() : null;
    }

    /** getByte */
    public byte m_128445_(String key) { return number(key).byteValue(); }

    /** getInt */
    public int m_128451_(String key) { return number(key).intValue(); }

    /** getLong */
    public long m_128454_(String key) { return number(key).longValue(); }

    /** getFloat */
    public float m_128457_(String key) { return number(key).floatValue(); }

    /** getDouble */
    public double m_128459_(String key) { return number(key).doubleValue(); }

    /** getBoolean */
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }

    /** getString */
    public String m_128461_(String key) {
        final Object v = value(key, TAG_STRING);
        return v == null ? "" : (String) v;
    }

    /** getIntArray */
    public int[] m_128465_(String key) {
        final Object v = value(key, TAG_INT_ARRAY);
        return v == null ? new int[0] : (int[]) v;
    }

    /** getUUID: throws when the key does not hold one. */
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("No UUID under " + key);
        final int[] a = m_128465_(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** getCompound: a new empty (unattached) compound when absent. */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** getList: the list when it holds that element type (or is empty); else a new empty list. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) return list;
        return new ListTag();
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag other && other.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        final StringBuilder out = new StringBuilder("{");
        tags.forEach((key, tag) -> out.append(out.length() > 1 ? "," : "").append(key).append(':').append(tag));
        return out.append('}').toString();
    }
}
