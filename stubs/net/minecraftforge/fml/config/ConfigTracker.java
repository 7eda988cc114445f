// Stand-in for the host: Forge's config tracker; the host asks it to load the registered configs. Written from the mod's callers.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final List<ModConfig> configs = new ArrayList<>();

    private ConfigTracker() { }

    public synchronized void trackConfig(ModConfig config) {
        for (ModConfig other : configs) {
            if (other.getFileName().equals(config.getFileName()) && other.getType() == config.getType()) {
                throw new IllegalStateException("Config file " + config.getFileName() + " registered twice");
            }
        }
        configs.add(config);
    }

    /** Loads (or writes with defaults) every config of this type from {@code dir}; returns their files. */
    public synchronized List<Path> loadConfigs(ModConfig.Type type, Path dir) {
        final List<Path> files = new ArrayList<>();
        for (ModConfig config : configs) {
            if (config.getType() != type) continue;
            config.loadFrom(dir);
            files.add(config.getFullPath());
        }
        return files;
    }

    /**
     * COMMON and CLIENT from {@code <gameDir>/config}, SERVER from {@code <worldDir>/serverconfig}.
     * A null gameDir means {@link FMLPaths#GAMEDIR}; a null worldDir skips the SERVER configs.
     */
    public List<Path> loadAll(Path gameDir, Path worldDir) {
        final Path configDir = gameDir == null ? FMLPaths.CONFIGDIR.get() : gameDir.resolve("config");
        final List<Path> files = new ArrayList<>(loadConfigs(ModConfig.Type.COMMON, configDir));
        files.addAll(loadConfigs(ModConfig.Type.CLIENT, configDir));
        if (worldDir != null) files.addAll(loadConfigs(ModConfig.Type.SERVER, worldDir.resolve("serverconfig")));
        return files;
    }
}
