// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;

public class BlockEntityType<T> {
    public BlockEntityType() { }
    // needed by projmod (registry.ModBlockEntities)
    public static final class Builder<T> {
        public static <T> BlockEntityType.Builder<T> m_155273_(BlockEntityType.BlockEntitySupplier<? extends T> factory, net.minecraft.world.level.block.Block... blocks) { return null; }
        public BlockEntityType<T> m_58966_(Object dataType) { return null; }
    }
    // needed by projmod (registry.ModBlockEntities)
    public interface BlockEntitySupplier<T> {
        T m_155267_(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state);
    }
}
