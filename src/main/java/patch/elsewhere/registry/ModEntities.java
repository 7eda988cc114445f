/*
 * Registers the dream body entity type through a DeferredRegister that Elsewhere attaches to the
 * mod event bus.
 */
package patch.elsewhere.registry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import patch.elsewhere.Elsewhere;
import patch.elsewhere.entity.DreamBodyEntity;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, Elsewhere.MODID);

    /** MISC keeps the body out of every spawn category; the size is the standing player size. */
    public static final RegistryObject<EntityType<DreamBodyEntity>> DREAM_BODY = ENTITIES.register("dream_body",
            () -> EntityType.Builder.<DreamBodyEntity>m_20704_(DreamBodyEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20712_(Elsewhere.id("dream_body").toString()));

    private ModEntities() {}
}
