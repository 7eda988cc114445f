// Stand-in for the host: half of a two-block-high block. Written from the mod's callers.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER;
}
