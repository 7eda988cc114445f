/*
 * Generates and persists the pairing of standard-door slots across configured worlds, stored once
 * per server as saved data. routes maps each slot to its partner in both directions, so following
 * a door and then its partner returns to the start, and one leftover slot may map to itself.
 * ensure keeps the stored routes while they still cover exactly the configured slots, are
 * reciprocal, connect every world that has slots and match the config fingerprint. Otherwise
 * generate rebuilds them from a seed mixed from the world seed and fingerprint, first linking
 * worlds by a random spanning tree, then pairing the remaining slots.
 */
package patch.elsewhere.door;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

import patch.elsewhere.Elsewhere;
import patch.elsewhere.world.DoorEndpoint;
import patch.elsewhere.world.WorldConfigRepository;
import patch.elsewhere.world.WorldDefinition;

public final class DoorRouteData extends SavedData {
    private static final String DATA_NAME = "elsewhere_door_routes";

    /**
     * Insertion-ordered; pair always adds both directions, so every key is also some key's value.
     */
    private final Map<DoorKey, DoorKey> routes = new LinkedHashMap<>();
    /**
     * Config fingerprint the current routes were built for; a mismatch forces regeneration in
     * ensure.
     */
    private String fingerprint = "";
    private long generationSeed;
    private String lastError = "";

    /**
     * Loads the stored instance through load, or creates an empty one, under DATA_NAME.
     */
    public static DoorRouteData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(DoorRouteData::load, DoorRouteData::new, DATA_NAME);
    }

    public Optional<DoorKey> destination(DoorKey source) {
        return Optional.ofNullable(routes.get(source));
    }

    /**
     * Returns an unmodifiable copy, so callers cannot alter the live routes.
     */
    public Map<DoorKey, DoorKey> routes() {
        return Map.copyOf(routes);
    }

    public String lastError() {
        return lastError;
    }

    public long generationSeed() {
        return generationSeed;
    }

    /**
     * Returns true without rebuilding only when not forced, the routes are still valid and the
     * fingerprint matches; otherwise it returns generate's result, which is false when no slots
     * exist or there are too few to connect the worlds. Synchronized so concurrent callers cannot
     * interleave with the in-place rebuild.
     */
    public synchronized boolean ensure(MinecraftServer server, WorldConfigRepository.Snapshot config, boolean force) {
        if (!force && routesAreValid(config) && fingerprint.equals(config.fingerprint())) {
            return true;
        }
        return generate(server, config);
    }

    private boolean routesAreValid(WorldConfigRepository.Snapshot config) {
        // expected holds one key per configured slot; two endpoints in one world with the same
        // slot collapse into one key.
        Set<DoorKey> expected = new HashSet<>();
        Set<String> networkWorlds = new HashSet<>();
        for (WorldDefinition world : config.worlds()) {
            if (!world.standardDoors.isEmpty()) {
                networkWorlds.add(world.id);
            }
            for (DoorEndpoint endpoint : world.standardDoors) {
                expected.add(new DoorKey(world.id, endpoint.slot));
            }
        }
        // Having no slots at all counts as invalid, so ensure falls through to generate, which
        // records the error.
        if (expected.isEmpty() || !routes.keySet().equals(expected)) {
            return false;
        }
        for (Map.Entry<DoorKey, DoorKey> entry : routes.entrySet()) {
            DoorKey destination = entry.getValue();
            // Each destination must be a configured slot whose own route leads back; a self-loop
            // passes because it maps to itself.
            if (!expected.contains(destination) || !entry.getKey().equals(routes.get(destination))) {
                return false;
            }
        }
        if (networkWorlds.size() <= 1) {
            return true;
        }
        // Breadth-first walk to check that every network world is reachable
        Set<String> reached = new HashSet<>();
        Deque<String> pending = new ArrayDeque<>();
        String first = networkWorlds.iterator().next();
        reached.add(first);
        pending.add(first);
        while (!pending.isEmpty()) {
            String current = pending.removeFirst();
            // Every dequeued world rescans all routes, so the walk costs worlds times routes.
            for (Map.Entry<DoorKey, DoorKey> entry : routes.entrySet()) {
                if (!entry.getKey().worldId().equals(current)) {
                    continue;
                }
                String neighbor = entry.getValue().worldId();
                if (reached.add(neighbor)) {
                    pending.addLast(neighbor);
                }
            }
        }
        return reached.containsAll(networkWorlds);
    }

    private boolean generate(MinecraftServer server, WorldConfigRepository.Snapshot config) {
        // Old routes and error are cleared first, so a failed generation leaves an empty map with
        // lastError set.
        routes.clear();
        lastError = "";
        fingerprint = config.fingerprint();
        // The same world seed and fingerprint always give the same seed, and with it the same
        // routes.
        generationSeed = mixSeed(server.m_129783_().m_7328_(), fingerprint);

        // Sorting by id before shuffling makes the result depend only on the seed, not on the
        // order in which the config lists worlds.
        List<WorldDefinition> networkWorlds = config.worlds().stream()
                .filter(world -> !world.standardDoors.isEmpty())
                .sorted(Comparator.comparing(world -> world.id))
                .toList();
        if (networkWorlds.isEmpty()) {
            lastError = "No configured standard door slots exist.";
            m_77762_();
            return false;
        }

        Random random = new Random(generationSeed);
        List<WorldDefinition> order = new ArrayList<>(networkWorlds);
        Collections.shuffle(order, random);
        Map<String, Deque<DoorKey>> available = new HashMap<>();
        int totalSlots = 0;

        for (WorldDefinition world : order) {
            List<DoorKey> keys = new ArrayList<>();
            for (DoorEndpoint endpoint : world.standardDoors) {
                keys.add(new DoorKey(world.id, endpoint.slot));
            }
            // Keys are shuffled per world; tree edges and leftover pairing then take them from the
            // front of each deque.
            Collections.shuffle(keys, random);
            available.put(world.id, new ArrayDeque<>(keys));
            totalSlots += keys.size();
        }

        int count = order.size();
        if (count > 1) {
            // A spanning tree over count worlds uses count - 1 edges, two slots each
            int required = 2 * (count - 1);
            if (totalSlots < required) {
                lastError = "The standard-door network cannot connect " + count + " worlds with only "
                        + totalSlots + " slots; at least " + required + " are required.";
                Elsewhere.LOGGER.error(lastError);
                m_77762_();
                return false;
            }
            // The tree takes exactly required slots out of available, leaving the rest for the
            // pairing below.
            buildCapacityConstrainedTree(order, available, random);
        }

        List<DoorKey> leftovers = new ArrayList<>();
        for (WorldDefinition world : order) {
            leftovers.addAll(available.get(world.id));
        }
        Collections.shuffle(leftovers, random);
        // Each pass pairs the first leftover with the earliest later key from another world; if
        // every remaining key shares its world, partnerIndex stays 0 and two slots of the same
        // world are paired.
        while (leftovers.size() >= 2) {
            DoorKey first = leftovers.remove(0);
            int partnerIndex = 0;
            for (int index = 0; index < leftovers.size(); index++) {
                if (!leftovers.get(index).worldId().equals(first.worldId())) {
                    partnerIndex = index;
                    break;
                }
            }
            DoorKey second = leftovers.remove(partnerIndex);
            pair(first, second);
        }
        // An odd slot total leaves one key, which routes to itself and is accepted by
        // routesAreValid.
        if (!leftovers.isEmpty()) {
            DoorKey odd = leftovers.remove(0);
            routes.put(odd, odd);
            Elsewhere.LOGGER.info("Odd standard-door slot {} is the deliberate self-loop route.", odd.encoded());
        }

        m_77762_();
        Elsewhere.LOGGER.info("Generated {} reciprocal Elsewhere door endpoints from world seed {}.",
                routes.size(), generationSeed);
        return true;
    }

    // Builds a random spanning tree via a Prüfer sequence whose node degrees respect each world's slot count
    private void buildCapacityConstrainedTree(
            List<WorldDefinition> worlds,
            Map<String, Deque<DoorKey>> available,
            Random random
    ) {
        int count = worlds.size();
        // Each world starts at degree 1 and may gain at most capacity minus 1 more, so no world is
        // ever asked for more edges than it has slots.
        int[] degrees = new int[count];
        Arrays.fill(degrees, 1);
        List<Integer> spareCapacity = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            int capacity = worlds.get(index).standardDoors.size();
            for (int unit = 1; unit < capacity; unit++) {
                spareCapacity.add(index);
            }
        }
        Collections.shuffle(spareCapacity, random);
        // A tree on count nodes has degree sum 2(count - 1), so count - 2 extra units are drawn;
        // the caller's slot check guarantees at least that many spare units, keeping get in range.
        for (int extra = 0; extra < count - 2; extra++) {
            degrees[spareCapacity.get(extra)]++;
        }

        // The sequence lists each world degree minus 1 times, giving count - 2 entries.
        List<Integer> pruferSequence = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            for (int repeat = 1; repeat < degrees[index]; repeat++) {
                pruferSequence.add(index);
            }
        }
        Collections.shuffle(pruferSequence, random);
        int[] remainingDegree = Arrays.copyOf(degrees, degrees.length);
        // Each entry is joined to a random current leaf; the parent still has this occurrence
        // pending, so its remaining degree is at least 2 and it is never chosen as the leaf. Every
        // edge consumes one slot at each end.
        for (int parent : pruferSequence) {
            List<Integer> leaves = new ArrayList<>();
            for (int index = 0; index < count; index++) {
                if (remainingDegree[index] == 1) {
                    leaves.add(index);
                }
            }
            int leaf = leaves.get(random.nextInt(leaves.size()));
            pair(pop(worlds.get(leaf), available), pop(worlds.get(parent), available));
            remainingDegree[leaf]--;
            remainingDegree[parent]--;
        }

        // Exactly two worlds are left with remaining degree 1; joining them completes count - 1
        // edges. Example: A(1 slot), B(2), C(1) give degrees 1,2,1 and sequence [B]; A or C joins
        // B, then the two last leaves join.
        List<Integer> finalLeaves = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            if (remainingDegree[index] == 1) {
                finalLeaves.add(index);
            }
        }
        pair(
                pop(worlds.get(finalLeaves.get(0)), available),
                pop(worlds.get(finalLeaves.get(1)), available)
        );
    }

    /**
     * Throws only if a world is asked for more keys than its deque holds, which the degree limits
     * above rule out.
     */
    private static DoorKey pop(WorldDefinition world, Map<String, Deque<DoorKey>> available) {
        DoorKey key = available.get(world.id).pollFirst();
        if (key == null) {
            throw new IllegalStateException("Door capacity calculation exhausted " + world.id);
        }
        return key;
    }

    private void pair(DoorKey first, DoorKey second) {
        routes.put(first, second);
        routes.put(second, first);
    }

    /**
     * Hashes the fingerprint characters by xor-then-multiply, combines that with the world seed
     * and a fixed constant, then folds high bits into low ones with two xor-shifts around a
     * multiply.
     */
    private static long mixSeed(long worldSeed, String fingerprint) {
        long hash = 0xcbf29ce484222325L;
        for (int index = 0; index < fingerprint.length(); index++) {
            hash ^= fingerprint.charAt(index);
            hash *= 0x100000001b3L;
        }
        long mixed = worldSeed ^ hash ^ 0x454c534557484552L;
        mixed ^= (mixed >>> 33);
        mixed *= 0xff51afd7ed558ccdL;
        mixed ^= (mixed >>> 33);
        return mixed;
    }

    @Override
    public @NotNull CompoundTag m_7176_(CompoundTag tag) {
        // Version 1 is the only one load accepts.
        tag.m_128405_("Version", 1);
        tag.m_128359_("Fingerprint", fingerprint);
        tag.m_128356_("GenerationSeed", generationSeed);
        tag.m_128359_("LastError", lastError);
        ListTag entries = new ListTag();
        routes.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(DoorKey::encoded)))
                .forEach(entry -> {
                    CompoundTag route = new CompoundTag();
                    route.m_128359_("Source", entry.getKey().encoded());
                    route.m_128359_("Destination", entry.getValue().encoded());
                    entries.add(route);
                });
        tag.m_128365_("Routes", entries);
        return tag;
    }

    private static DoorRouteData load(CompoundTag tag) {
        DoorRouteData data = new DoorRouteData();
        // Any other version, including a missing one read as 0, yields empty data; routesAreValid
        // rejects that and the next ensure regenerates.
        if (tag.m_128451_("Version") != 1) {
            return data;
        }
        data.fingerprint = tag.m_128461_("Fingerprint");
        data.generationSeed = tag.m_128454_("GenerationSeed");
        data.lastError = tag.m_128461_("LastError");
        ListTag entries = tag.m_128437_("Routes", Tag.TAG_COMPOUND);
        for (int index = 0; index < entries.size(); index++) {
            CompoundTag route = entries.m_128728_(index);
            try {
                data.routes.put(
                        DoorKey.parse(route.m_128461_("Source")),
                        DoorKey.parse(route.m_128461_("Destination"))
                );
            } catch (IllegalArgumentException exception) {
                // Only the bad entry is dropped; its source key is then missing, so validation
                // fails and the routes are rebuilt.
                Elsewhere.LOGGER.warn("Skipped malformed persisted Elsewhere door route.", exception);
            }
        }
        return data;
    }
}
