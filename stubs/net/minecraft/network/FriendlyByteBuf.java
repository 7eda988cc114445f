// Stand-in for the host: Minecraft's packet buffer over a growable byte array (big-endian, VarInt lengths). Written from the mod's callers.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private static final int MAX_STRING = 32767;
    private byte[] bytes;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() { bytes = new byte[64]; }

    /** A buffer to read {@code data} from. */
    public FriendlyByteBuf(byte[] data) {
        bytes = data.clone();
        writerIndex = data.length;
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    /** The written bytes not yet read. */
    public byte[] toByteArray() { return Arrays.copyOfRange(bytes, readerIndex, writerIndex); }

    private void ensure(int more) {
        if (writerIndex + more > bytes.length) bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + more));
    }

    private void need(int count) {
        if (readableBytes() < count) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + count + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    public FriendlyByteBuf writeByte(int v) {
        ensure(1);
        bytes[writerIndex++] = (byte) v;
        return this;
    }

    public byte readByte() {
        need(1);
        return bytes[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(byte[] v) {
        ensure(v.length);
        System.arraycopy(v, 0, bytes, writerIndex, v.length);
        writerIndex += v.length;
        return this;
    }

    public byte[] readBytes(int count) {
        need(count);
        final byte[] out = Arrays.copyOfRange(bytes, readerIndex, readerIndex + count);
        readerIndex += count;
        return out;
    }

    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeShort(int v) { return writeByte(v >> 8).writeByte(v); }

    public short readShort() { return (short) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF)); }

    public FriendlyByteBuf writeInt(int v) { return writeShort(v >> 16).writeShort(v); }

    public int readInt() { return ((readShort() & 0xFFFF) << 16) | (readShort() & 0xFFFF); }

    public FriendlyByteBuf writeLong(long v) { return writeInt((int) (v >> 32)).writeInt((int) v); }

    public long readLong() { return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL); }

    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    /** writeVarInt: 7 bits a byte, low bits first, high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            final byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeEnum: the ordinal as a VarInt. */
    public FriendlyByteBuf m_130068_(Enum<?> v) { return m_130130_(v.ordinal()); }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> c) {
        final int ordinal = m_130242_();
        final T[] constants = c.getEnumConstants();
        // A bad ordinal gives IllegalArgumentException here; the host indexes the constants
        // directly and gets ArrayIndexOutOfBoundsException.
        if (ordinal < 0 || ordinal >= constants.length) throw new IllegalArgumentException("Bad " + c.getSimpleName() + " ordinal " + ordinal);
        return constants[ordinal];
    }

    /** writeUtf: UTF-8 byte length as a VarInt, then the bytes. */
    public FriendlyByteBuf m_130070_(String v) {
        final byte[] utf = v.getBytes(StandardCharsets.UTF_8);
        // Only the UTF-8 byte count is checked, against 32767 * 3 = 98301; the host also refuses
        // more than 32767 chars, so 40000 ASCII letters pass here but throw EncoderException
        // there.
        if (utf.length > MAX_STRING * 3) throw new IllegalArgumentException("String too big (" + utf.length + " bytes)");
        return m_130130_(utf.length).writeBytes(utf);
    }

    /** readUtf */
    public String m_130277_() {
        final int length = m_130242_();
        // The decoded string's char count is not checked either, and this throws
        // IllegalArgumentException where the host throws DecoderException.
        if (length < 0 || length > MAX_STRING * 3) throw new IllegalArgumentException("Bad string length " + length);
        return new String(readBytes(length), StandardCharsets.UTF_8);
    }

    /** writeResourceLocation: as its "namespace:path" string. */
    public FriendlyByteBuf m_130085_(ResourceLocation v) { return m_130070_(v.toString()); }

    /** readResourceLocation */
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130277_()); }
}
