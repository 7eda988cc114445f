// Stand-in for the host: a block item for two-block-high blocks such as doors. Written from the mod's callers.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Item.Properties p) { super(block, p); }
}
