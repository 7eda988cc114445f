// Stand-in for the host: Forge's loaded mod list (minecraft, forge and the constructed mods). Written from the mod's callers.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "forge"));

    public ModList() { }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Stand-in: called when a mod is constructed. */
    public void addLoaded(String modId) { loaded.add(modId); }
}
