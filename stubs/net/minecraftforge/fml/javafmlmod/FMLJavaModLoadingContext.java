// Stand-in for the host: Forge's Java mod loading context (the mod event bus) and the host's mod loading steps. Written from the mod's callers.
package net.minecraftforge.fml.javafmlmod;

import java.util.Arrays;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private final IEventBus modEventBus = new EventBus("mod");

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    public IEventBus getModEventBus() { return modEventBus; }

    /** Host: constructs a @Mod class with its id active and marks the mod loaded. */
    public static Object constructMod(Class<?> modClass) {
        final String modId = modClass.getAnnotation(Mod.class).value();
        ModList.get().addLoaded(modId);
        ModLoadingContext.get().setActiveModId(modId);
        try {
            return modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not construct mod " + modId, e.getCause() != null ? e.getCause() : e);
        } finally {
            ModLoadingContext.get().setActiveModId(null);
        }
    }

    /**
     * Host: registers a @Mod.EventBusSubscriber class's static handlers on its bus, when its sides include
     * this one. Returns false when skipped.
     */
    public static boolean registerSubscriber(Class<?> subscriber) {
        final Mod.EventBusSubscriber sub = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
        if (sub == null || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) return false;
        (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? INSTANCE.modEventBus : MinecraftForge.EVENT_BUS).register(subscriber);
        return true;
    }
}
