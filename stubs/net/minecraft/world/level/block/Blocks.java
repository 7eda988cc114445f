// Stand-in for the host: the few vanilla blocks the stand-in levels and items use. Written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * Holds only nine blocks, each with just strength, air or no-occlusion set, unlike the game's
 * class, which registers every vanilla block with sounds, map colours and more.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F)));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().strength(0.2F)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().strength(3.0F).noOcclusion(), BlockSetType.OAK));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(Properties.of().strength(5.0F).noOcclusion(), BlockSetType.IRON));

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", name), block);
    }
    /** Makes sure the vanilla blocks are registered. */
    public static void bootstrap() { }
}
