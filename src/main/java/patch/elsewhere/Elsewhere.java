package patch.elsewhere;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import patch.elsewhere.client.DreamBodyRenderer;
import patch.elsewhere.network.ElsewhereNetwork;
import patch.elsewhere.registry.ModBlockEntities;
import patch.elsewhere.registry.ModBlocks;
import patch.elsewhere.registry.ModEntities;

@Mod(Elsewhere.MODID)
public final class Elsewhere {
    public static final String MODID = "elsewhere";
    public static final Logger LOGGER = LoggerFactory.getLogger("Elsewhere");

    public Elsewhere() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModEntities.ENTITIES.register(modBus);

        // COMMON rather than SERVER: the client reads enableCloseBorderFog while rendering fog, so
        // the values must be loaded on both sides from startup.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // CLIENT with the default name, config/elsewhere-client.toml, which the diagnostics text
        // points users to.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);

        ElsewhereNetwork.register();
        // Every handler in ElsewhereEvents is an instance method, so an instance is registered.
        MinecraftForge.EVENT_BUS.register(new ElsewhereEvents());
    }

    public static ResourceLocation id(String path) {
        return new ResourceLocation(MODID, path);
    }

    /** The dream body is a PathfinderMob; its navigation needs the mob attributes (follow range). */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class CommonModEvents {
        private CommonModEvents() {}

        @SubscribeEvent
        public static void registerAttributes(EntityAttributeCreationEvent event) {
            event.put(ModEntities.DREAM_BODY.get(), Mob.m_21552_().m_22265_());
        }
    }

    /** Kept in its own class so a dedicated server never loads the renderer. */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ClientModEvents {
        private ClientModEvents() {}

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEntities.DREAM_BODY.get(), DreamBodyRenderer::new);
        }
    }
}
