// Stand-in for the host: a block entity kind with its factory and valid blocks. Written from the mod's callers.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only stores the factory and block set, with no way to create a block entity or test a block,
 * unlike the game's type, which offers create and isValid.
 */
public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }
        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, new HashSet<>(Arrays.asList(blocks)));
        }
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return of(factory, blocks);
        }
        /** build(dataFixerType): the type argument is ignored (pass null). */
        public BlockEntityType<T> build(Object dataFixerType) { return new BlockEntityType<>(factory, validBlocks); }
        public BlockEntityType<T> m_58966_(Object dataFixerType) { return build(dataFixerType); }
    }
}
