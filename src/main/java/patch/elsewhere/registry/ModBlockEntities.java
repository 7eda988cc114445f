/*
 * Registers the door block entity type under the mod id through a DeferredRegister that Elsewhere
 * attaches to the mod event bus.
 */
package patch.elsewhere.registry;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import patch.elsewhere.Elsewhere;
import patch.elsewhere.door.ElsewhereDoorBlockEntity;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, Elsewhere.MODID);

    /** Both door blocks create this type, for both halves, so both must be valid blocks. */
    public static final RegistryObject<BlockEntityType<ElsewhereDoorBlockEntity>> DOOR = BLOCK_ENTITIES.register("door",
            () -> BlockEntityType.Builder.m_155273_(ElsewhereDoorBlockEntity::new,
                    ModBlocks.RANDOM_DOOR.get(), ModBlocks.DIRECT_DOOR.get()).m_58966_(null));

    private ModBlockEntities() {}
}
