// Stand-in for the host: reads and writes NBT (the classic binary layout, gzip-compressed in files). Written from the mod's callers.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() { }

    /** Writes the tag to the file (through a temporary file, so a crash leaves the old file intact). */
    public static void write(CompoundTag tag, Path file) throws IOException {
        final Path parent = file.toAbsolutePath().getParent();
        // Parent folders are created and the bytes go through a temporary file; the host's
        // writeCompressed writes straight to the file and fails when its folder does not exist.
        Files.createDirectories(parent);
        final Path temp = Files.createTempFile(parent, file.getFileName().toString(), ".tmp");
        try (OutputStream raw = Files.newOutputStream(temp);
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(raw)))) {
            write(tag, out);
        }
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Reads a file written by {@link #write(CompoundTag, Path)}; null when there is no file. */
    public static CompoundTag read(Path file) throws IOException {
        if (!Files.exists(file)) return null;
        try (InputStream raw = Files.newInputStream(file);
             DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(raw)))) {
            return read(in);
        }
    }

    /** writeCompressed */
    public static void m_128944_(CompoundTag tag, File file) throws IOException { write(tag, file.toPath()); }

    /** readCompressed: throws when the file is missing. */
    public static CompoundTag m_128937_(File file) throws IOException {
        final CompoundTag tag = read(file.toPath());
        if (tag == null) throw new java.io.FileNotFoundException(file.toString());
        return tag;
    }

    /** A named root compound: type byte, empty name, payload. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        final byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound, got type " + type);
        in.readUTF();
        return (CompoundTag) readPayload(type, in, 0);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof CompoundTag compound) {
            for (String key : compound.m_128431_()) {
                final Tag child = compound.m_128423_(key);
                out.writeByte(child.m_7060_());
                out.writeUTF(key);
                writePayload(child, out);
            }
            out.writeByte(Tag.TAG_END);
        } else if (tag instanceof ListTag list) {
            // An empty list read from a file keeps its element type and writes it back here; the
            // host writes type 0 for every empty list.
            out.writeByte(list.getElementType());
            out.writeInt(list.size());
            for (Tag child : list) writePayload(child, out);
        } else {
            final ValueTag v = (ValueTag) tag;
            switch (v.m_7060_()) {
                case Tag.TAG_BYTE -> out.writeByte(v.number().byteValue());
                case Tag.TAG_SHORT -> out.writeShort(v.number().shortValue());
                case Tag.TAG_INT -> out.writeInt(v.number().intValue());
                case Tag.TAG_LONG -> out.writeLong(v.number().longValue());
                case Tag.TAG_FLOAT -> out.writeFloat(v.number().floatValue());
                case Tag.TAG_DOUBLE -> out.writeDouble(v.number().doubleValue());
                case Tag.TAG_STRING -> out.writeUTF((String) v.value());
                case Tag.TAG_BYTE_ARRAY -> {
                    final byte[] a = (byte[]) v.value();
                    out.writeInt(a.length);
                    out.write(a);
                }
                case Tag.TAG_INT_ARRAY -> {
                    final int[] a = (int[]) v.value();
                    out.writeInt(a.length);
                    for (int x : a) out.writeInt(x);
                }
                case Tag.TAG_LONG_ARRAY -> {
                    final long[] a = (long[]) v.value();
                    out.writeInt(a.length);
                    for (long x : a) out.writeLong(x);
                }
                default -> throw new IOException("Unknown tag type " + v.m_7060_());
            }
        }
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("NBT nested too deeply");
        switch (type) {
            case Tag.TAG_BYTE: return ValueTag.ofByte(in.readByte());
            case Tag.TAG_SHORT: return ValueTag.ofShort(in.readShort());
            case Tag.TAG_INT: return ValueTag.ofInt(in.readInt());
            case Tag.TAG_LONG: return ValueTag.ofLong(in.readLong());
            case Tag.TAG_FLOAT: return ValueTag.ofFloat(in.readFloat());
            case Tag.TAG_DOUBLE: return ValueTag.ofDouble(in.readDouble());
            case Tag.TAG_STRING: return ValueTag.ofString(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                final byte[] a = new byte[length(in)];
                in.readFully(a);
                return ValueTag.ofBytes(a);
            }
            case Tag.TAG_INT_ARRAY: {
                final int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return ValueTag.ofInts(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                final long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return ValueTag.ofLongs(a);
            }
            case Tag.TAG_LIST: {
                final byte elementType = in.readByte();
                final int size = length(in);
                final ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(elementType, in, depth + 1));
                if (size == 0) list.setElementType(elementType);
                return list;
            }
            case Tag.TAG_COMPOUND: {
                final CompoundTag compound = new CompoundTag();
                for (byte child = in.readByte(); child != Tag.TAG_END; child = in.readByte()) {
                    final String key = in.readUTF();
                    compound.m_128365_(key, readPayload(child, in, depth + 1));
                }
                return compound;
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        final int length = in.readInt();
        // Counts below zero or above 64 * 1024 * 1024 = 67,108,864 are refused here; when reading
        // a file, the host sets no such fixed cap on array or list lengths.
        if (length < 0 || length > 64 * 1024 * 1024) throw new IOException("Bad NBT length " + length);
        return length;
    }
}
