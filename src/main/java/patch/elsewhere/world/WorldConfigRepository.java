/*
 * Loads, validates and edits the dream world list kept in a JSON file under the config folder.
 * reload reads the file, creating an empty one if it is absent, passes each enabled entry through
 * validate, and publishes the result as the volatile current Snapshot that snapshot() hands out
 * without locking. addMainWorld and editMainWorld work on the raw JSON tree under the same lock
 * and write it back through a temporary file, so entries they do not touch keep their stored form.
 * Snapshot indexes the kept worlds by id and by dimension, and fingerprints them.
 */
package patch.elsewhere.world;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.loading.FMLPaths;

import patch.elsewhere.Elsewhere;

/**
 * Process-wide owner of config/elsewhere/worlds.json: {"worlds": [ ...WorldDefinition... ]} (a
 * bare array is read too). reload builds an immutable, validated Snapshot; a world that fails
 * validation is left out and counted in errors() while the others still load. Edits rewrite the
 * stored entry and leave reloading to the caller.
 */
public final class WorldConfigRepository {
    private static final WorldConfigRepository INSTANCE = new WorldConfigRepository();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * ID checks ids and namespaces, while PATH allows / as well for dimension paths, so
     * elsewhere:caves/deep passes.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");
    /**
     * The templateSource values allowed once validate has upper-cased them.
     */
    private static final Set<String> TEMPLATE_SOURCES = Set.of("AUTO", "NONE");

    /**
     * Written only inside the synchronized reload; volatile lets snapshot() read it without taking
     * the lock.
     */
    private volatile Snapshot current;

    private WorldConfigRepository() {
    }

    public static WorldConfigRepository get() {
        return INSTANCE;
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("elsewhere").resolve("worlds.json");
    }

    /**
     * The first call before any reload loads the file.
     */
    public Snapshot snapshot() {
        Snapshot snapshot = current;
        // Threads that arrive before the first load may each call reload; it is synchronized, so
        // they run in turn and the last result stays current.
        return snapshot != null ? snapshot : reload(null);
    }

    /**
     * The server may be null (before the levels exist); the file alone decides the snapshot.
     */
    public synchronized Snapshot reload(MinecraftServer server) {
        List<String> errors = new ArrayList<>();
        List<WorldDefinition> worlds = new ArrayList<>();
        Path file = file();
        JsonArray entries;
        try {
            // A missing file is created with an empty world list, so a first start loads zero
            // worlds and leaves a file to edit.
            if (!Files.exists(file)) {
                JsonObject empty = new JsonObject();
                empty.add("worlds", new JsonArray());
                write(empty);
            }
            entries = entries(read());
        } catch (IOException | RuntimeException exception) {
            // An unreadable file keeps the worlds already loaded, so running dreams survive a typo.
            String message = "Could not read " + file + ": " + exception.getMessage();
            Elsewhere.LOGGER.error(message);
            errors.add(message);
            Snapshot previous = current;
            // On a first load there is nothing to keep, so the snapshot is empty and carries only
            // the error.
            Snapshot kept = new Snapshot(previous == null ? List.of() : previous.worlds, errors);
            current = kept;
            return kept;
        }
        Set<String> ids = new HashSet<>();
        Set<String> dimensions = new HashSet<>();
        for (int index = 0; index < entries.size(); index++) {
            JsonElement entry = entries.get(index);
            // Labels count from 1 and add the id when the entry has a primitive one, e.g. world #3
            // 'lake'.
            String label = "world #" + (index + 1) + label(entry);
            try {
                WorldDefinition world = GSON.fromJson(entry, WorldDefinition.class);
                if (world == null) throw new IllegalArgumentException("entry is null");
                // Disabled entries are skipped before validation, so they are never checked and do
                // not reserve their id or dimension.
                if (!world.enabled) continue;
                // validate may rewrite id, dimension and templateSource and may drop door entries,
                // so the duplicate checks below see the normalized values.
                validate(world, label, errors);
                // The earlier entry keeps the id; a later duplicate is skipped with a warning.
                if (!ids.add(world.id)) throw new IllegalArgumentException("id '" + world.id + "' is used twice");
                if (!dimensions.add(world.dimensionId().toString())) {
                    throw new IllegalArgumentException("dimension " + world.dimensionId() + " is used twice");
                }
                worlds.add(world);
            } catch (RuntimeException exception) {
                String message = "Skipped " + label + " in worlds.json: " + exception.getMessage();
                Elsewhere.LOGGER.warn(message);
                errors.add(message);
            }
        }
        Snapshot snapshot = new Snapshot(worlds, errors);
        current = snapshot;
        // The warning count covers dropped door entries as well as skipped worlds.
        Elsewhere.LOGGER.info("Loaded {} Elsewhere dream worlds ({} warnings) from {}", worlds.size(), errors.size(), file);
        return snapshot;
    }

    /**
     * Appends a new entry; refused when the file already has the id or the dimension.
     */
    public synchronized EditResult addMainWorld(WorldDefinition world) {
        try {
            // Works on the raw file rather than a snapshot, so disabled entries are checked for
            // clashes too.
            JsonElement root = Files.exists(file()) ? read() : new JsonObject();
            if (root == null || root.isJsonNull()) root = new JsonObject();
            JsonArray entries = entries(root);
            // For an object without a worlds key, the fresh list from entries is attached; a bare
            // array root or an existing worlds list is edited in place.
            if (root.isJsonObject() && !root.getAsJsonObject().has("worlds")) root.getAsJsonObject().add("worlds", entries);
            for (JsonElement entry : entries) {
                WorldDefinition stored = parseQuietly(entry);
                // Entries that fail to parse take no part in the clash checks.
                if (stored == null) continue;
                if (world.id.equals(stored.id)) {
                    return new EditResult(false, "Dream world '" + world.id + "' already exists in worlds.json.");
                }
                if (sameDimension(world, stored)) {
                    return new EditResult(false, "Dimension " + world.dimension + " is already in worlds.json as '" + stored.id + "'.");
                }
            }
            // The whole definition is serialized, so every field is written out explicitly in the
            // new entry.
            entries.add(GSON.toJsonTree(world));
            write(root);
            return new EditResult(true, "Added '" + world.id + "' to worlds.json.");
        } catch (IOException | RuntimeException exception) {
            return new EditResult(false, "Could not update worlds.json: " + exception.getMessage());
        }
    }

    /**
     * The editor gets the stored entry with border, spawn, door lists and gameplay filled in.
     */
    public synchronized EditResult editMainWorld(String worldId, Consumer<WorldDefinition> editor) {
        try {
            // With no file there are no entries, so the edit fails instead of creating one.
            if (!Files.exists(file())) return new EditResult(false, "Unknown configured dream world " + worldId);
            JsonElement root = read();
            JsonArray entries = entries(root);
            for (int index = 0; index < entries.size(); index++) {
                WorldDefinition stored = parseQuietly(entries.get(index));
                if (stored == null || !worldId.equals(stored.id)) continue;
                // The filled defaults and the removal of null doors are written back with the
                // edit, so the stored entry gains them.
                fillDefaults(stored);
                stored.standardDoors.removeIf(Objects::isNull);
                stored.directDoors.removeIf(Objects::isNull);
                // An exception from the editor is caught below, and then nothing is written.
                editor.accept(stored);
                // Only the first entry with this id is edited; a later entry with the same id
                // stays as it is.
                entries.set(index, GSON.toJsonTree(stored));
                write(root);
                return new EditResult(true, "Updated '" + worldId + "' in worlds.json.");
            }
            return new EditResult(false, "Unknown configured dream world " + worldId);
        } catch (IOException | RuntimeException exception) {
            return new EditResult(false, "Could not update worlds.json: " + exception.getMessage());
        }
    }

    private static JsonElement read() throws IOException {
        // Reads the whole file as UTF-8; malformed JSON throws a RuntimeException, which every
        // caller catches.
        return JsonParser.parseString(Files.readString(file(), StandardCharsets.UTF_8));
    }

    private static void write(JsonElement root) throws IOException {
        Path file = file();
        Files.createDirectories(file.getParent());
        // The text goes to a sibling temporary file that is then moved over the target, so a
        // failed write leaves the old file in place.
        Path temporary = file.resolveSibling("worlds.json.tmp");
        Files.writeString(temporary, GSON.toJson(root) + System.lineSeparator(), StandardCharsets.UTF_8);
        Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
    }

    private static JsonArray entries(JsonElement root) {
        // Accepts null (no entries), a bare array, or an object whose worlds key is missing, null
        // or an array; any other shape throws.
        if (root == null || root.isJsonNull()) return new JsonArray();
        if (root.isJsonArray()) return root.getAsJsonArray();
        if (!root.isJsonObject()) throw new IllegalArgumentException("the top level must be an object with a \"worlds\" list");
        JsonElement worlds = root.getAsJsonObject().get("worlds");
        // A missing or null worlds key gives a fresh, detached array, which addMainWorld attaches
        // itself.
        if (worlds == null || worlds.isJsonNull()) return new JsonArray();
        if (!worlds.isJsonArray()) throw new IllegalArgumentException("\"worlds\" must be a list");
        return worlds.getAsJsonArray();
    }

    private static WorldDefinition parseQuietly(JsonElement entry) {
        try {
            return GSON.fromJson(entry, WorldDefinition.class);
        } catch (RuntimeException exception) {
            // Returns null for an unparseable entry; both editors skip such entries.
            return null;
        }
    }

    private static String label(JsonElement entry) {
        JsonElement id = entry != null && entry.isJsonObject() ? entry.getAsJsonObject().get("id") : null;
        // getAsString also turns a numeric id into text for the label.
        return id != null && id.isJsonPrimitive() ? " '" + id.getAsString() + "'" : "";
    }

    private static boolean sameDimension(WorldDefinition first, WorldDefinition second) {
        try {
            // Any exception while resolving either dimension counts as no clash.
            return first.dimensionId().toString().equals(second.dimensionId().toString());
        } catch (RuntimeException exception) {
            return false;
        }
    }

    /**
     * Fills every object the rest of the mod dereferences without a check. Null list entries are
     * left for the editors, which skip them.
     */
    private static void fillDefaults(WorldDefinition world) {
        if (world.id == null) world.id = "";
        if (world.dimension == null) world.dimension = "";
        if (world.daylightCycle == null) world.daylightCycle = DaylightCycleSetting.defaultSetting();
        if (world.fixedTime == null) world.fixedTime = FixedTimeSetting.defaultSetting();
        if (world.fog == null) world.fog = FogLevel.DEFAULT;
        if (world.border == null) world.border = new BorderDefinition();
        if (world.border.shape == null) world.border.shape = BorderShape.SQUARE;
        if (world.border.points == null) world.border.points = new ArrayList<>();
        if (world.spawn == null) world.spawn = new SpawnDefinition();
        if (world.standardDoors == null) world.standardDoors = new ArrayList<>();
        if (world.directDoors == null) world.directDoors = new ArrayList<>();
        if (world.gameplay == null) world.gameplay = new DreamGameplayPolicy();
        if (world.gameplay.inventoryMode == null) world.gameplay.inventoryMode = DreamInventoryMode.ISOLATED;
        if (world.gameplay.hungerMode == null) world.gameplay.hungerMode = DreamHungerMode.ISOLATED;
        // A blank templateSource becomes AUTO; any other value is checked only by validate.
        if (world.templateSource == null || world.templateSource.isBlank()) world.templateSource = "AUTO";
        if (world.templateFolder == null) world.templateFolder = "";
        if (world.resetMode == null) world.resetMode = WorldResetMode.PERSIST;
    }

    /**
     * Throws for a broken world. A broken door entry is dropped with a warning of its own.
     */
    private static void validate(WorldDefinition world, String label, List<String> errors) {
        fillDefaults(world);
        // Trimming comes after the null fill, so a missing id becomes empty and fails the pattern
        // below.
        world.id = world.id.trim();
        if (!ID.matcher(world.id).matches()) {
            throw new IllegalArgumentException("id must be lower-case letters, digits, _, - or . (got '" + world.id + "')");
        }
        // A blank dimension with id lake is checked as elsewhere:lake; a value without a colon,
        // such as caves, is checked as minecraft:caves.
        String dimension = world.dimension.isBlank() ? "elsewhere:" + world.id : world.dimension.trim();
        int colon = dimension.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : dimension.substring(0, colon);
        String path = colon < 0 ? dimension : dimension.substring(colon + 1);
        if (!ID.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
            throw new IllegalArgumentException("dimension '" + dimension + "' is not a valid id");
        }
        // A blank dimension stays blank; otherwise the trimmed value is stored with an explicit
        // namespace, so caves becomes minecraft:caves.
        world.dimension = world.dimension.isBlank() ? "" : namespace + ":" + path;
        world.templateSource = world.templateSource.trim().toUpperCase(Locale.ROOT);
        if (!TEMPLATE_SOURCES.contains(world.templateSource)) {
            throw new IllegalArgumentException("templateSource must be AUTO or NONE (got '" + world.templateSource + "')");
        }
        SpawnDefinition spawn = world.spawn;
        // NaN or infinite spawn values reject the whole world.
        if (!Double.isFinite(spawn.x) || !Double.isFinite(spawn.y) || !Double.isFinite(spawn.z)
                || !Float.isFinite(spawn.yaw) || !Float.isFinite(spawn.pitch)) {
            throw new IllegalArgumentException("spawn must be finite");
        }
        if (world.border.enabled) {
            // Invalidating first makes geometry() compile from the values just read rather than
            // from a cached shape; a compile failure rejects the world, and a disabled border is
            // not compiled at all.
            world.border.invalidateGeometry();
            world.border.geometry();
        }
        Set<String> slots = new HashSet<>();
        Set<String> positions = new HashSet<>();
        // The checks run in order, and the first one that fails names the warning. Slots are
        // compared after trimming, so 'a' and ' a' clash, and a second door at 1,64,1 is dropped
        // even when its slot is new.
        world.standardDoors.removeIf(door -> {
            String problem = door == null ? "an empty standard door entry"
                    : door.slot == null || door.slot.isBlank() ? "a standard door without a slot"
                    : door.slot.contains("|") ? "standard door slot '" + door.slot + "' contains |"
                    : !slots.add(door.slot.trim()) ? "standard door slot '" + door.slot + "' used twice"
                    : !positions.add(door.x + "," + door.y + "," + door.z) ? "two standard doors at " + door.x + ", " + door.y + ", " + door.z
                    : null;
            if (problem == null) {
                door.slot = door.slot.trim();
                return false;
            }
            warn(errors, "Ignored " + problem + " in " + label + ".");
            return true;
        });
        world.directDoors.removeIf(door -> {
            // A direct door needs only a non-blank targetWorld to be kept.
            String problem = door == null ? "an empty direct door entry"
                    : door.targetWorld == null || door.targetWorld.isBlank() ? "a direct door without targetWorld"
                    : null;
            if (problem == null) return false;
            warn(errors, "Ignored " + problem + " in " + label + ".");
            return true;
        });
    }

    private static void warn(List<String> errors, String message) {
        Elsewhere.LOGGER.warn(message);
        errors.add(message);
    }

    public record EditResult(boolean success, String message) {
    }

    /**
     * One immutable, validated view of worlds.json shared by every service for one reload.
     */
    public static final class Snapshot {
        private final List<WorldDefinition> worlds;
        private final List<WorldDefinition> starters;
        private final List<String> errors;
        private final Map<String, WorldDefinition> byId;
        private final Map<String, WorldDefinition> byDimension;
        private final String fingerprint;

        private Snapshot(List<WorldDefinition> worlds, List<String> errors) {
            this.worlds = List.copyOf(worlds);
            // The starter worlds, in config order.
            this.starters = worlds.stream().filter(world -> world.starter).toList();
            this.errors = List.copyOf(errors);
            Map<String, WorldDefinition> ids = new LinkedHashMap<>();
            // LinkedHashMap keeps config order for anyone who iterates byId.
            Map<String, WorldDefinition> dimensions = new LinkedHashMap<>();
            for (WorldDefinition world : worlds) {
                ids.put(world.id, world);
                dimensions.put(world.dimensionId().toString(), world);
            }
            this.byId = Collections.unmodifiableMap(ids);
            this.byDimension = Collections.unmodifiableMap(dimensions);
            // The fingerprint hashes the JSON of the validated worlds, so normalized values,
            // filled defaults and dropped doors count, but the file's formatting does not.
            this.fingerprint = hash(GSON.toJson(this.worlds));
        }

        public List<WorldDefinition> worlds() {
            return worlds;
        }

        public List<WorldDefinition> starters() {
            return starters;
        }

        public List<String> errors() {
            return errors;
        }

        public Map<String, WorldDefinition> byId() {
            return byId;
        }

        /**
         * Same config content, same fingerprint, across restarts.
         */
        public String fingerprint() {
            return fingerprint;
        }

        public Optional<WorldDefinition> world(String id) {
            return Optional.ofNullable(id == null ? null : byId.get(id));
        }

        public Optional<WorldDefinition> world(ResourceLocation dimension) {
            return Optional.ofNullable(dimension == null ? null : byDimension.get(dimension.toString()));
        }

        public Optional<WorldDefinition> world(ServerLevel level) {
            // Looks up by the text of the level's dimension location, the same key byDimension is
            // built with.
            return level == null ? Optional.empty() : world(level.m_46472_().m_135782_());
        }

        public boolean isDreamDimension(ResourceLocation dimension) {
            return world(dimension).isPresent();
        }

        public Optional<DoorEndpoint> endpointAt(String worldId, BlockPos pos) {
            // A linear scan where the first exact block match wins; validate leaves at most one
            // standard door per block.
            return world(worldId).flatMap(world -> world.standardDoors.stream()
                    .filter(door -> door.x == pos.m_123341_() && door.y == pos.m_123342_() && door.z == pos.m_123343_())
                    .findFirst());
        }

        public Optional<DoorEndpoint> endpoint(String worldId, String slot) {
            return world(worldId).flatMap(world -> world.standardDoors.stream()
                    .filter(door -> door.slot.equals(slot))
                    .findFirst());
        }

        public Optional<DirectDoorEndpoint> directEndpointAt(String worldId, BlockPos pos) {
            return world(worldId).flatMap(world -> world.directDoors.stream()
                    .filter(door -> door.at(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()))
                    .findFirst());
        }

        private static String hash(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                // Only the first 12 of the 32 digest bytes are used, which gives 24 hex
                // characters.
                for (int index = 0; index < 12; index++) {
                    hex.append(String.format("%02x", digest[index]));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException exception) {
                // The fallback String.hashCode is also defined by the language, so it stays the
                // same across restarts for the same text.
                return Integer.toHexString(text.hashCode());
            }
        }
    }
}
