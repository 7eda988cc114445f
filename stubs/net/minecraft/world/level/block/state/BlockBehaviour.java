// Stand-in for the host: shared block behaviour and block settings. Written from the mod's callers.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties properties;

    public BlockBehaviour(BlockBehaviour.Properties p) { this.properties = p == null ? new Properties() : p; }

    /** use: right-click on the block. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
    /** canSurvive */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.hasCollision && !properties.isAir ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }
    /** Whether the given face can hold something (full solid blocks). */
    public boolean isFaceSturdy(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
        // Sturdy only when the collision shape is the full cube, whereas the game decides per face
        // from the block's support shape.
        return getCollisionShape(state, level, pos) == VoxelShape.BLOCK;
    }
    public float getExplosionResistance() { return properties.explosionResistance; }
    public Properties properties() { return properties; }

    public static class Properties {
        boolean hasCollision = true;
        boolean isAir;
        boolean canOcclude = true;
        float destroyTime;
        float explosionResistance;
        PushReaction pushReaction = PushReaction.NORMAL;

        public Properties() { }
        public static Properties of() { return new Properties(); }
        public static Properties m_284310_() { return of(); }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties m_60955_() { return noOcclusion(); }
        /**
         * Also turns collision off, which the game's air() leaves to a separate noCollission()
         * call.
         */
        public Properties air() { isAir = true; hasCollision = false; return this; }
        public Properties strength(float time, float resistance) { destroyTime = time; explosionResistance = resistance; return this; }
        public Properties strength(float s) { return strength(s, s); }
        public Properties m_60978_(float s) { return strength(s); }
    }
}
