// Stand-in for the host: the block, item and block entity type registries (mod entries are added by the
// Forge registry stand-in, vanilla entries by Blocks/Items). Written from the mod's callers.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new MappedRegistry<>();
    public static final Registry<Item> ITEM = new MappedRegistry<>();
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>();
}
