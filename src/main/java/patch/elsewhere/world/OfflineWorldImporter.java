/*
 * Seeds dimension folders in the save from template folders on disk. importConfigured resolves
 * each world's template path and skips NONE sources, blank folders, minecraft-namespace dimensions
 * and missing templates. It copies only into a target that holds no regular file, and copy walks
 * the template while leaving out the whole-world entries in SKIPPED. Failures are logged per
 * world, so one bad template does not stop the others.
 */
package patch.elsewhere.world;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.fml.loading.FMLPaths;

import patch.elsewhere.Elsewhere;

/**
 * Copies each world's templateFolder (a saved world or level folder, relative to the game folder
 * unless absolute) into the save as that dimension's folder, before the levels load. NONE never
 * imports; a dimension folder that already has content is left alone, so saved progress and
 * earlier imports win.
 */
public final class OfflineWorldImporter {
    /**
     * Whole-world files at the template's top level that do not belong to one dimension.
     */
    private static final Set<String> SKIPPED = Set.of("level.dat", "level.dat_old", "session.lock", "uid.dat",
            "playerdata", "advancements", "stats", "dimensions", "datapacks", "serverconfig");

    private OfflineWorldImporter() {
    }

    public static void importConfigured(MinecraftServer server, List<WorldDefinition> worlds) {
        // Base folder in the save that each dimension target is resolved under.
        Path save = server.m_129843_(LevelResource.f_78182_);
        for (WorldDefinition world : worlds) {
            if ("NONE".equals(world.templateSource) || world.templateFolder == null || world.templateFolder.isBlank()) {
                continue;
            }
            ResourceLocation dimension = world.dimensionId();
            // The text of a ResourceLocation is namespace:path, so parts has two entries; for
            // example, elsewhere:lake becomes dimensions/elsewhere/lake below.
            String[] parts = dimension.toString().split(":", 2);
            if (parts[0].equals("minecraft")) {
                Elsewhere.LOGGER.warn("Not importing a template into vanilla dimension {} for '{}'.", dimension, world.id);
                continue;
            }
            Path template = Paths.get(world.templateFolder.trim());
            if (!template.isAbsolute()) template = FMLPaths.GAMEDIR.get().resolve(template);
            // Normalizing removes . and .. segments, so the directory check and the log messages
            // see the resolved folder.
            template = template.normalize();
            if (!Files.isDirectory(template)) {
                Elsewhere.LOGGER.warn("Template folder {} for '{}' does not exist; nothing imported.", template, world.id);
                continue;
            }
            Path target = save.resolve("dimensions").resolve(parts[0]).resolve(parts[1]);
            try {
                // A target that exists but holds only empty subfolders still counts as empty and
                // is imported into.
                if (hasContent(target)) continue;
                copy(template, target);
                Elsewhere.LOGGER.info("Imported template {} into {} for '{}'.", template, target, world.id);
            } catch (IOException exception) {
                Elsewhere.LOGGER.error("Could not import template {} for '{}': {}", template, world.id, exception.toString());
            }
        }
    }

    private static boolean hasContent(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) return false;
        try (Stream<Path> files = Files.walk(folder)) {
            // Walks the whole tree and stops at the first regular file it finds.
            return files.anyMatch(Files::isRegularFile);
        }
    }

    private static void copy(Path template, Path target) throws IOException {
        List<Path> sources;
        try (Stream<Path> files = Files.walk(template)) {
            sources = files.filter(path -> {
                Path relative = template.relativize(path);
                // The template root has zero name segments and is kept. Any other path is dropped
                // when its first segment is in SKIPPED, which drops whole folders too, for example
                // playerdata/x.dat.
                return relative.getNameCount() == 0 || !SKIPPED.contains(relative.getName(0).toString());
            }).toList();
        }
        for (Path source : sources) {
            Path destination = target.resolve(template.relativize(source).toString());
            if (Files.isDirectory(source)) {
                Files.createDirectories(destination);
            } else {
                // The parent is created before each file, and a file already at the destination is
                // overwritten.
                Files.createDirectories(destination.getParent());
                Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
