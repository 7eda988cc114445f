/*
 * Stores each dreaming owner's DreamSession as NBT in two files, a primary and a mirror, inside
 * one directory under the world save. write serializes the session once and passes the same tag to
 * writeCopy for each file in turn. read tries the primary, then the mirror, and accepts the first
 * copy that parses and names the expected owner. readAll gathers owner UUIDs from the file names
 * and calls read once for each. delete removes the mirror and the scratch files before the
 * primary, and every method works from the one directory fixed at construction.
 */
package patch.elsewhere.dream;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import patch.elsewhere.Elsewhere;

/**
 * Crash-safe session files under <world>/elsewhere/dream_journal: each owner has a primary
 * <uuid>.dat and a mirror <uuid>.bak. Each copy is written to a temporary file, forced to disk and
 * moved into place, primary first, so at every moment at least one complete copy exists.
 */
public final class DreamJournal {
    /**
     * The suffixes go after the owner's UUID string, as in <uuid>.dat, and TEMPORARY goes after
     * them, so the scratch file for a primary is named <uuid>.dat.tmp.
     */
    private static final String PRIMARY = ".dat";
    private static final String MIRROR = ".bak";
    private static final String TEMPORARY = ".tmp";

    private final Path directory;

    public DreamJournal(MinecraftServer server) {
        // Resolved once against the server's world folder; every file path this class touches is
        // built from this one directory.
        this.directory = server.m_129843_(LevelResource.f_78182_).resolve("elsewhere").resolve("dream_journal").normalize();
    }

    public Path directory() {
        return directory;
    }

    public void write(DreamSession session) throws IOException {
        // createDirectories returns normally when the directory already exists, so write needs no
        // separate first-use check.
        Files.createDirectories(directory);
        CompoundTag tag = session.save();
        String name = session.owner().toString();
        // The primary is replaced before the mirror. If the process stops between the two, the
        // primary is new and the mirror old, and read prefers the primary. An IOException on the
        // first copy leaves the mirror untouched.
        writeCopy(tag, directory.resolve(name + PRIMARY));
        writeCopy(tag, directory.resolve(name + MIRROR));
    }

    /** The primary copy wins; the mirror is read only when the primary is missing or damaged. */
    public Optional<DreamSession> read(UUID owner) {
        for (String suffix : new String[] {PRIMARY, MIRROR}) {
            Path file = directory.resolve(owner + suffix);
            // A missing file is skipped without logging, so an owner who has only a mirror still
            // loads from it.
            if (!Files.isRegularFile(file)) {
                continue;
            }
            try {
                CompoundTag tag = NbtIo.m_128937_(file.toFile());
                DreamSession session = DreamSession.load(tag);
                // Rejects a copy that parses but names another UUID, such as a file stored under
                // the wrong owner's name; the loop then goes on to the mirror.
                if (session.owner().equals(owner)) {
                    return Optional.of(session);
                }
                Elsewhere.LOGGER.warn("Dream journal file {} belongs to {}; ignoring it.", file, session.owner());
            } catch (Exception exception) {
                // Any exception is logged and the next suffix is tried instead of being thrown.
                // This includes the IllegalArgumentException that DreamSession.load throws on an
                // incomplete tag.
                Elsewhere.LOGGER.warn("Dream journal file {} could not be read; trying its redundant copy.", file, exception);
            }
        }
        return Optional.empty();
    }

    public List<DreamSession> readAll() {
        List<DreamSession> sessions = new ArrayList<>();
        if (!Files.isDirectory(directory)) {
            return sessions;
        }
        // An owner with both a .dat and a .bak file is added once, so read runs once per owner, in
        // the order the listing returned the files.
        Set<UUID> owners = new LinkedHashSet<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory)) {
            for (Path file : files) {
                String name = file.getFileName().toString();
                int dot = name.lastIndexOf('.');
                // Only names ending in .dat or .bak count, so leftover .tmp files such as
                // "x.dat.tmp" are skipped. dot <= 0 drops names that have no dot or start with
                // one.
                if (dot <= 0 || !(name.endsWith(PRIMARY) || name.endsWith(MIRROR))) {
                    continue;
                }
                try {
                    // For "<uuid>.bak" the text before the last dot is the UUID. A name that does
                    // not parse as a UUID throws and is skipped.
                    owners.add(UUID.fromString(name.substring(0, dot)));
                } catch (IllegalArgumentException notAnOwner) {
                    // Unrelated file in the journal directory.
                }
            }
        } catch (IOException exception) {
            Elsewhere.LOGGER.error("Could not list the dream journal at {}.", directory, exception);
            // Sessions are only added after the listing finishes, so a listing failure returns an
            // empty list.
            return sessions;
        }
        for (UUID owner : owners) {
            Optional<DreamSession> session = read(owner);
            if (session.isPresent()) {
                sessions.add(session.get());
            } else {
                // An owner whose copies all fail is logged and left out, and the remaining owners
                // still load.
                Elsewhere.LOGGER.error("No readable dream journal copy for {} in {}.", owner, directory);
            }
        }
        return sessions;
    }

    /** The mirror goes first, so an interrupted delete leaves the primary, never a lone stale mirror. */
    public void delete(UUID owner) throws IOException {
        // Each scratch file is removed before its final file. Because deleteIfExists ignores
        // absent files, a repeated or resumed delete completes without error.
        Files.deleteIfExists(directory.resolve(owner + MIRROR + TEMPORARY));
        Files.deleteIfExists(directory.resolve(owner + MIRROR));
        Files.deleteIfExists(directory.resolve(owner + PRIMARY + TEMPORARY));
        Files.deleteIfExists(directory.resolve(owner + PRIMARY));
    }

    private static void writeCopy(CompoundTag tag, Path target) throws IOException {
        // The scratch file sits beside the target in the same directory, so the move below is a
        // rename within one folder.
        Path temporary = target.resolveSibling(target.getFileName() + TEMPORARY);
        NbtIo.m_128944_(tag, temporary.toFile());
        // Reopening the written file and forcing it pushes its content and metadata to the storage
        // device before the rename makes the file visible under its final name.
        try (FileChannel channel = FileChannel.open(temporary, StandardOpenOption.WRITE)) {
            channel.force(true);
        }
        try {
            // ATOMIC_MOVE makes readers see either the old target or the new one. Where the file
            // system refuses atomic moves, the code falls back to a plain replacing move.
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException unsupported) {
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
