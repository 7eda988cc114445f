package patch.elsewhere.registry;

import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import patch.elsewhere.Elsewhere;
import patch.elsewhere.door.ElsewhereDoorBlock;

/** The two Elsewhere doors and their items; the ids are stored in saves, so they must not change. */
public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, Elsewhere.MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, Elsewhere.MODID);

    /** Randomly routed ("standard") door. */
    public static final RegistryObject<ElsewhereDoorBlock> RANDOM_DOOR = BLOCKS.register("random_door",
            () -> new ElsewhereDoorBlock(false, doorProperties(), BlockSetType.f_271198_));
    public static final RegistryObject<ElsewhereDoorBlock> DIRECT_DOOR = BLOCKS.register("direct_door",
            () -> new ElsewhereDoorBlock(true, doorProperties(), BlockSetType.f_271198_));

    // Placing from the item sets both halves; a custom item name becomes the random slot.
    public static final RegistryObject<Item> RANDOM_DOOR_ITEM = ITEMS.register("random_door",
            () -> new DoubleHighBlockItem(RANDOM_DOOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> DIRECT_DOOR_ITEM = ITEMS.register("direct_door",
            () -> new DoubleHighBlockItem(DIRECT_DOOR.get(), new Item.Properties()));

    private ModBlocks() {}

    private static BlockBehaviour.Properties doorProperties() {
        return BlockBehaviour.Properties.m_284310_().m_60978_(3.0F).m_60955_();
    }
}
