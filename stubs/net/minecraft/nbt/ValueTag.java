// Stand-in for the host: NBT number, string and array tags (one class keyed by type id). Written from the mod's callers.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

public final class ValueTag implements Tag {
    private final byte id;
    private final Object value;

    private ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = Objects.requireNonNull(value);
    }

    public static ValueTag ofByte(byte v) { return new ValueTag(TAG_BYTE, v); }

    public static ValueTag ofShort(short v) { return new ValueTag(TAG_SHORT, v); }

    public static ValueTag ofInt(int v) { return new ValueTag(TAG_INT, v); }

    public static ValueTag ofLong(long v) { return new ValueTag(TAG_LONG, v); }

    public static ValueTag ofFloat(float v) { return new ValueTag(TAG_FLOAT, v); }

    public static ValueTag ofDouble(double v) { return new ValueTag(TAG_DOUBLE, v); }

    public static ValueTag ofString(String v) { return new ValueTag(TAG_STRING, v); }

    public static ValueTag ofBytes(byte[] v) { return new ValueTag(TAG_BYTE_ARRAY, v.clone()); }

    /**
     * The array is cloned on the way in; the host's array tags keep the caller's array, so later
     * writes to it show in the tag there but not here.
     */
    public static ValueTag ofInts(int[] v) { return new ValueTag(TAG_INT_ARRAY, v.clone()); }

    public static ValueTag ofLongs(long[] v) { return new ValueTag(TAG_LONG_ARRAY, v.clone()); }

    @Override
    public byte m_7060_() { return id; }

    public boolean isNumeric() { return id >= TAG_BYTE && id <= TAG_DOUBLE; }

    /** The number, string or array; arrays are the tag's own (not copied). */
    public Object value() { return value; }

    public Number number() { return isNumeric() ? (Number) value : 0; }

    @Override
    public ValueTag m_6426_() {
        return switch (id) {
            case TAG_BYTE_ARRAY -> ofBytes((byte[]) value);
            case TAG_INT_ARRAY -> ofInts((int[]) value);
            case TAG_LONG_ARRAY -> ofLongs((long[]) value);
            default -> this;
        };
    }

    @Override
    public String m_7916_() {
        return switch (id) {
            case TAG_BYTE_ARRAY -> Arrays.toString((byte[]) value);
            // Arrays print as [1, 2] here, where the host prints typed text such as [I;1,2].
            case TAG_INT_ARRAY -> Arrays.toString((int[]) value);
            case TAG_LONG_ARRAY -> Arrays.toString((long[]) value);
            default -> String.valueOf(value);
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag other && other.id == id && Objects.deepEquals(other.value, value);
    }

    @Override
    public int hashCode() { return 31 * id + Arrays.deepHashCode(new Object[] {value}); }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_STRING -> '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
            case TAG_BYTE -> value + "b";
            case TAG_SHORT -> value + "s";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            default -> m_7916_();
        };
    }
}
