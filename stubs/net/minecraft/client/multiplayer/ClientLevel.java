// Stand-in for the host: the client's copy of a level (own clock; block reads from the level data the server sent). Written from the mod's callers.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
  private final ClientPacketListener connection;
  /** The level whose blocks the client sees: single player shares the server's level data in-process. */
  private final Level blocks;
  private final ClientChunkCache chunkSource;
  private final List<Entity> entities = new ArrayList<>();
  private long gameTime;
  private long dayTime;
  public boolean daylightCycle = true;

  public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, Level blocks, int viewDistance) {
    super(dimension, true);
    this.connection = connection;
    this.blocks = blocks;
    this.chunkSource = new ClientChunkCache(viewDistance);
    if (blocks != null) {
      gameTime = blocks.m_46467_();
      dayTime = blocks.m_46468_();
    }
  }

  public long m_46467_() { return gameTime; }

  public long m_46468_() { return dayTime; }

  /**
   * Daylight advances by this flag rather than by the level's game rule, as Minecraft's client
   * level does.
   */
  public void tickTime() {
    setGameTime(gameTime + 1L);
    if (daylightCycle) setDayTime(dayTime + 1L);
  }

  public void setGameTime(long time) { gameTime = time; }

  public void setDayTime(long time) { dayTime = time; }

  public void m_104746_(long time) { setDayTime(time); }

  public void m_104637_(long time) { setGameTime(time); }

  public ClientChunkCache m_7726_() { return chunkSource; }

  public BlockState m_8055_(BlockPos pos) { return blocks == null ? super.m_8055_(pos) : blocks.m_8055_(pos); }

  public BlockEntity m_7702_(BlockPos pos) { return blocks == null ? null : blocks.m_7702_(pos); }

  public FluidState m_6425_(BlockPos pos) { return blocks == null ? super.m_6425_(pos) : blocks.m_6425_(pos); }

  /**
   * Loaded means inside the fixed square the chunk cache keeps around its view centre, not that
   * chunk data was received from the server.
   */
  public boolean m_46749_(BlockPos pos) { return chunkSource.m_5563_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

  public int m_6924_(Heightmap.Types type, int x, int z) { return blocks == null ? super.m_6924_(type, x, z) : blocks.m_6924_(type, x, z); }

  public boolean m_45756_(Entity e, AABB box) { return blocks == null ? super.m_45756_(e, box) : blocks.m_45756_(e, box); }

  public void addEntity(Entity e) { if (!entities.contains(e)) entities.add(e); }

  public void removeEntity(Entity e) { entities.remove(e); }

  public List<Entity> entityList() { return entities; }
}
