// Stand-in for the host: the vanilla items the stand-in offers (mod items come from the mod's registry).
// Written from the mod's callers.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item DIRT = register("dirt", new BlockItem(Blocks.DIRT, new Item.Properties()));
    public static final Item GRASS_BLOCK = register("grass_block", new BlockItem(Blocks.GRASS_BLOCK, new Item.Properties()));
    public static final Item OAK_PLANKS = register("oak_planks", new BlockItem(Blocks.OAK_PLANKS, new Item.Properties()));
    public static final Item RED_BED = register("red_bed", new BlockItem(Blocks.RED_BED, new Item.Properties().stacksTo(1)));
    public static final Item OAK_DOOR = register("oak_door", new DoubleHighBlockItem(Blocks.OAK_DOOR, new Item.Properties()));
    public static final Item IRON_DOOR = register("iron_door", new DoubleHighBlockItem(Blocks.IRON_DOOR, new Item.Properties()));

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(new ResourceLocation("minecraft", name), item);
    }
    /** Makes sure the vanilla items are registered. */
    public static void bootstrap() { }
}
