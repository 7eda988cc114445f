// Stand-in for the host: a named folder inside the world's save (ROOT is the save itself). Written from the mod's callers.
package net.minecraft.world.level.storage;

public class LevelResource {
    /** ROOT */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
