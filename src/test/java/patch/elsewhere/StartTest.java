/*
 * Runs the game as its own process on a new folder with one datapack dimension and types only
 * stop. It then checks the host's startup lines in the captured output.
 */
package patch.elsewhere;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The start command: mixins, mod, levels with a datapack dimension, the player, and a clean stop. */
class StartTest extends GameTest {
    @Test
    void startsAndStops() throws Exception {
        Path dir = newGameDir("dreamland");
        String out = run(dir, "Dev", "stop");
        // run appends the exit code after all other output, so endsWith checks for exit status 0.
        assertTrue(out.endsWith("exit 0"), out);
        assertTrue(out.contains("[host] applied 19 mixins"), out);
        assertTrue(out.contains("skipped pseudo mixins (targets absent): OculusFramebufferMixin, OculusRenderingPipelineMixin"), out);
        assertTrue(out.contains("[host] constructed mod elsewhere"), out);
        assertTrue(out.contains("[host] level test:dreamland"), out);
        assertTrue(out.contains("[host] player Dev joined minecraft:overworld"), out);
    }
}
