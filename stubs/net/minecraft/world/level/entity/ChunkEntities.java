// Stand-in for the host: the entities of one chunk, as handed to the entity storage. Written from the mod's callers.
package net.minecraft.world.level.entity;

import java.util.List;

public class ChunkEntities<T> {
    private final int chunkX;
    private final int chunkZ;
    private final List<T> entities;

    public ChunkEntities(int chunkX, int chunkZ, List<T> entities) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.entities = List.copyOf(entities);
    }
    public int chunkX() { return chunkX; }
    public int chunkZ() { return chunkZ; }
    public List<T> getEntities() { return entities; }
}
