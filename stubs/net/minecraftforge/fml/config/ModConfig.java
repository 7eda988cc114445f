// Stand-in for the host: Forge's registered mod config (type, spec, file name). Written from the mod's callers.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private Path fullPath;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName != null ? fileName : modId + "-" + type.extension() + ".toml";
    }

    public Type getType() { return type; }

    public String getFileName() { return fileName; }

    /** The file it was last loaded from, or null. */
    public Path getFullPath() { return fullPath; }

    void loadFrom(Path dir) {
        fullPath = dir.resolve(fileName);
        spec.load(fullPath);
    }
}
