// Stand-in for the host: a level holding block states in a map over a flat generated ground (bedrock at
// y=-64, stone up to y=62, grass (overworld) or stone at y=63), block entities and entities. Written from the mod's callers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));
    /** The top y of the generated ground. */
    public static final int GROUND_TOP = 63;

    public final boolean f_46443_;
    protected ResourceKey<Level> dimension;
    protected long gameTime;
    protected long dayTime;
    /** Blocks that differ from the generated ground. */
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final ChunkSource chunkSource = new ChunkSource();
    /** The highest y of any block ever changed (heightmap scans start there). */
    private int highestChangedY = GROUND_TOP;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension == null ? f_46428_ : dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    /** isDay: the sun is up (never in the nether or the end). */
    public boolean m_46461_() {
        if (dimension == f_46429_ || dimension == f_46430_) return false;
        long t = Math.floorMod(m_46468_(), 24000L);
        return t < 12542L || t >= 23460L;
    }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public MinecraftServer m_7654_() { return null; }

    /** The generated ground at pos. */
    public BlockState groundState(BlockPos pos) {
        int y = pos.m_123342_();
        if (y == m_141937_()) return Blocks.BEDROCK.m_49966_();
        if (y > m_141937_() && y < GROUND_TOP) return Blocks.STONE.m_49966_();
        if (y == GROUND_TOP) return (dimension == f_46428_ ? Blocks.GRASS_BLOCK : Blocks.STONE).m_49966_();
        return Blocks.AIR.m_49966_();
    }

    @Override public BlockState m_8055_(BlockPos pos) {
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) return Blocks.AIR.m_49966_();
        BlockState state = blocks.get(pos);
        return state != null ? state : groundState(pos);
    }
    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    @Override public FluidState m_6425_(BlockPos pos) { return FluidState.EMPTY; }
    /** isLoaded: every position inside the build height is loaded. */
    public boolean m_46749_(BlockPos pos) { return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_(); }

    /** setBlock: replaces the state, drops a block entity whose block changed, adds one for an EntityBlock. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46749_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        if (state.equals(groundState(pos))) blocks.remove(pos); else blocks.put(pos, state);
        highestChangedY = Math.max(highestChangedY, pos.m_123342_());
        BlockEntity be = blockEntities.get(pos);
        if (be != null && old.m_60734_() != state.m_60734_()) {
            be.setRemoved();
            blockEntities.remove(pos);
            be = null;
        }
        if (be != null) {
            be.setBlockState(state);
        } else if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.m_142194_(pos, state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(pos, created);
            }
        }
        blockChanged(pos);
        return true;
    }
    public boolean removeBlock(BlockPos pos) { return m_7731_(pos, Blocks.AIR.m_49966_(), 3); }
    /** destroyBlock: removes the block as a break does (a door or bed loses its other half too). */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState old = m_8055_(pos);
        if (old.isAir() || !removeBlock(pos)) return false;
        old.m_60734_().destroyed(this, pos, old);
        return true;
    }
    public boolean m_46961_(BlockPos pos, boolean drop) { return destroyBlock(pos, drop); }
    /** Hook: the block (or its block entity) at pos changed. */
    protected void blockChanged(BlockPos pos) { }
    public void blockEntityChanged(BlockPos pos) { blockChanged(pos); }

    /** explode: posts ExplosionEvent.Detonate, then removes the affected blocks still listed. */
    public List<BlockPos> explode(Entity source, double x, double y, double z, float radius) {
        List<BlockPos> affected = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.m_274561_(x, y, z);
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            BlockPos p = center.m_7918_(dx, dy, dz);
            BlockState state = m_8055_(p);
            if (dx * dx + dy * dy + dz * dz <= radius * radius && !state.isAir() && state.m_60734_().getExplosionResistance() < 1200.0F) {
                affected.add(p);
            }
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, affected));
        List<BlockPos> removed = new ArrayList<>(affected);
        for (BlockPos p : removed) destroyBlock(p, false);
        return removed;
    }

    /** getHeight: the y just above the highest non-air block of the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = highestChangedY; y >= m_141937_(); y--) {
            if (!m_8055_(pos.m_122178_(x, y, z)).isAir()) return y + 1;
        }
        return m_141937_();
    }

    /** The collision boxes of the blocks that touch box. */
    public List<AABB> blockCollisions(AABB box) {
        List<AABB> out = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    VoxelShape shape = m_8055_(pos.m_122178_(x, y, z)).m_60812_(this, pos);
                    for (AABB part : shape.toAabbs()) {
                        AABB placed = part.m_82386_(x, y, z);
                        if (placed.intersects(box)) out.add(placed);
                    }
                }
            }
        }
        return out;
    }
    /** noCollision: no block collision box overlaps box. */
    public boolean m_45756_(Entity e, AABB box) { return blockCollisions(box).isEmpty(); }

    public boolean m_7967_(Entity e) {
        if (e == null || entities.contains(e)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        if (e.m_9236_() != this) e.setLevel(this);
        entities.add(e);
        return true;
    }
    public void removeEntity(Entity e) { entities.remove(e); }
    /** A copy of the entities in this level. */
    public List<Entity> entityList() { return new ArrayList<>(entities); }
    public <T extends Entity> List<T> m_6443_(Class<T> c, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (c.isInstance(e) && !e.m_213877_() && e.m_20191_() != null && e.m_20191_().intersects(box) && filter.test(c.cast(e))) {
                out.add(c.cast(e));
            }
        }
        return out;
    }
    /** playSound: sounds are not played by the stand-in. */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public ChunkSource m_7726_() { return chunkSource; }
    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }
}
