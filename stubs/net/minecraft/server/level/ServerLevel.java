// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    public ServerLevel() { }
    public ServerChunkCache m_7726_() { return null; }
    public BlockPos m_220360_() { return null; }
    public Iterable<Entity> m_8583_() { return null; }
    public void m_8615_(long time) { }
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }
    public Entity m_8791_(UUID id) { return null; }
    public long m_7328_() { return 0; }
    public DimensionDataStorage m_8895_() { return null; }
    public void reloadFromDisk() { } // needed by projworld: drop in-memory blocks, block entities and entities unsaved, read the level folder back
}
