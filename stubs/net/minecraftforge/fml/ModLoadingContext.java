// Stand-in for the host: Forge's per-mod loading context (config registration). Written from the mod's callers.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private String activeModId;

    public static ModLoadingContext get() { return INSTANCE; }

    /** The mod being constructed: set by the loader, else the nearest @Mod class on the call stack. */
    public String getActiveNamespace() {
        if (activeModId != null) return activeModId;
        final Optional<String> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
            .walk(frames -> frames.map(f -> f.getDeclaringClass().getAnnotation(Mod.class))
                .filter(m -> m != null).map(Mod::value).findFirst());
        return caller.orElse("minecraft");
    }

    public void setActiveModId(String modId) { activeModId = modId; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, null);
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, getActiveNamespace(), fileName));
    }

    /** Host: loads every registered config (see {@link ConfigTracker#loadAll}); returns the files. */
    public static List<Path> loadConfigs(Path gameDir, Path worldDir) {
        return ConfigTracker.INSTANCE.loadAll(gameDir, worldDir);
    }
}
