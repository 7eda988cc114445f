// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.*;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.chunk.ChunkSource;

public abstract class Level implements LevelAccessor {
    public Level() { }
    public static final ResourceKey<Level> f_46428_ = null;
    public static final ResourceKey<Level> f_46429_ = null;
    public static final ResourceKey<Level> f_46430_ = null;
    public final boolean f_46443_ = false;
    public ResourceKey<Level> m_46472_() { return null; }
    public boolean m_46461_() { return false; }
    public long m_46467_() { return 0; }
    public long m_46468_() { return 0; }
    public MinecraftServer m_7654_() { return null; }
    public BlockState m_8055_(BlockPos pos) { return null; }
    public BlockEntity m_7702_(BlockPos pos) { return null; }
    public FluidState m_6425_(BlockPos pos) { return null; }
    public boolean m_46749_(BlockPos pos) { return false; }
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return false; }
    public boolean m_7967_(Entity e) { return false; }
    public int m_6924_(Heightmap.Types type, int x, int z) { return 0; }
    public boolean m_45756_(Entity e, AABB box) { return false; }
    public <T extends Entity> List<T> m_6443_(Class<T> c, AABB box, Predicate<? super T> filter) { return null; }
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public ChunkSource m_7726_() { return null; }
    public void removeEntity(Entity e) { } // needed by entity
    public boolean m_46961_(BlockPos pos, boolean drop) { return false; } // needed by entity (destroyBlock)
}
