// Stand-in for the host: Forge's registries the mod registers into, in registration order. Written from the mod's callers.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(new ResourceLocation("minecraft", "block"));
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(new ResourceLocation("minecraft", "item"));
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
        new ForgeRegistry<>(new ResourceLocation("minecraft", "block_entity_type"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES =
        new ForgeRegistry<>(new ResourceLocation("minecraft", "entity_type"));

    /** Blocks before items before block entities before entities: later ones use the earlier ones. */
    public static final List<IForgeRegistry<?>> ORDER = List.of(BLOCKS, ITEMS, BLOCK_ENTITY_TYPES, ENTITY_TYPES);

    private ForgeRegistries() { }
}
