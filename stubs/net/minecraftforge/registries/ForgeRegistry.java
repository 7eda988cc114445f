// Stand-in for the host: a Forge registry kept as ordered id->value and value->id maps. Written from the mod's callers.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> ids = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) { this.name = name; }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (byId.containsKey(key)) throw new IllegalStateException("Duplicate id " + key + " in registry " + name);
        if (ids.containsKey(value)) throw new IllegalStateException(value + " is already registered as " + ids.get(value));
        byId.put(key, value);
        ids.put(value, key);
    }

    /**
     * An unknown key gives null in this stub; Forge's registry gives its default entry instead,
     * such as air for blocks and items, and null only where the registry has no default.
     */
    @Override
    public synchronized V getValue(ResourceLocation key) { return byId.get(key); }

    @Override
    public synchronized ResourceLocation getKey(V value) { return ids.get(value); }

    @Override
    public synchronized Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public synchronized Collection<V> getValues() { return Collections.unmodifiableCollection(byId.values()); }

    @Override
    public Iterator<V> iterator() { return getValues().iterator(); }

    @Override
    public String toString() { return "Registry[" + name + "]"; }
}
