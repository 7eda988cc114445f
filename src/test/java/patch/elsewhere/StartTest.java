package patch.elsewhere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start command: mixins, mod, configs, levels with a datapack dimension, the player, and a clean stop. */
class StartTest {
    @Test
    void startsAndStops(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        Path dimension = world.resolve("datapacks/test/data/test/dimension/dreamland.json");
        Files.createDirectories(dimension.getParent());
        Files.writeString(dimension, "{\"type\": \"minecraft:overworld\"}");
        Process process = new ProcessBuilder(
            ProcessHandle.current().info().command().orElse("java"), "-cp", System.getProperty("java.class.path"),
            "standin.Launcher", world.toString()
        ).redirectErrorStream(true).start();
        process.getOutputStream().write("stop\n".getBytes());
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), out);
        assertTrue(out.contains("[host] applied 19 mixins"), out);
        assertTrue(out.contains("skipped pseudo mixins (targets absent): OculusFramebufferMixin, OculusRenderingPipelineMixin"), out);
        assertTrue(out.contains("[host] constructed mod elsewhere"), out);
        assertTrue(out.contains("[host] level test:dreamland"), out);
        assertTrue(out.contains("[host] player Dev joined minecraft:overworld"), out);
        String common = Files.readString(dir.resolve("config/elsewhere-common.toml"));
        assertTrue(common.contains("gamemode = \"adventure\""), common);
        assertTrue(Files.readString(dir.resolve("config/elsewhere-client.toml")).contains("enableF3BorderLine = false"));
    }
}
