/*
 * Drives a booted game with four dream worlds through typed commands and checks the client's
 * reports: the fog state and planes, the bed screen's Dream button, the dream body's renderer, the
 * wrap diagnostics and what logout clears. The worlds config is written after boot and loaded by
 * reload; the helpers send the player to a world or along x and return the fog report. The two
 * diagnostics tests carry @Order, so OrderAnnotation runs them before the unannotated ones; their
 * expected trace ids 1 to 3 and the three-trace limit depend on that order within this one game
 * session.
 */
package patch.elsewhere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The client: dream visuals, fog planes, the bed's Dream button, logout reset, configs, diagnostics, body renderer. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest extends GameTest {
    /**
     * heavy has heavy fog, a fixed time of 6000, wrapping and a radius-40 border with close fog;
     * none has no fog and a border without close fog; edge has default fog and a radius-300 border
     * with close fog; plain is the starter world.
     */
    static final String WORLDS = """
        {"worlds":[
         {"id":"heavy","dimension":"test:heavy","fog":"HEAVY","daylightCycle":false,"fixedTime":"6000","wrapping":true,
          "border":{"enabled":true,"closeInFog":true,"radius":40}},
         {"id":"none","dimension":"test:none","fog":"NONE","border":{"enabled":true,"radius":40}},
         {"id":"edge","dimension":"test:edge","border":{"enabled":true,"closeInFog":true,"radius":300}},
         {"id":"plain","dimension":"test:plain","starter":true}]}""";

    @BeforeAll
    static void start() throws Exception {
        // Turns wrap tracing on regardless of the client config, which the summary records as
        // systemPropertyOverride=true and clientConfigEnabled=false.
        System.setProperty("elsewhere.wrapDiagnostics", "true");
        boot("heavy", "none", "edge", "plain");
        Files.writeString(gameDir.resolve("config/elsewhere/worlds.json"), WORLDS);
        assertTrue(type("/elsewhere reload").contains("Loaded 4 dream worlds"));
    }

    /**
     * Waits one tick so that the client has taken in the new dimension before the fog report is
     * read.
     */
    static String dream(String world) {
        type("/elsewhere dream Dev " + world);
        type("wait 1");
        return type("fog");
    }

    /**
     * Moves the player along x at z = 0.5, so the distance to the border changes while the world
     * stays the same.
     */
    static String at(double x) {
        type("/tp Dev " + x + " 64 0.5");
        type("wait 1");
        return type("fog");
    }

    static void wake() {
        type("/elsewhere wake");
        type("wait 1");
    }

    @Test
    void visualsFollowDreamAndWake() {
        String fog = dream("heavy");
        // The config gives only a radius, yet the report shows shape=SQUARE.
        assertTrue(fog.contains("active=true dimension=test:heavy fog=HEAVY border={enabled=true shape=SQUARE closeInFog=true}"
            + " wrapping=true latticePreservation=false timeControlled=true daylightCycle=false dayTime=6000"), fog);
        assertTrue(fog.contains("custom time=6000"), fog);
        wake();
        fog = type("fog");
        assertTrue(fog.contains("vanilla") && fog.contains("active=false dimension=minecraft:overworld fog=DEFAULT"
            + " border={enabled=false"), fog);
    }

    @Test
    void fogPlanesFollowTheFogLevel() {
        // Without a fog setting, plain keeps the vanilla planes.
        assertTrue(dream("plain").contains("near=172.80 far=192.00 vanilla"));
        wake();
        assertTrue(dream("none").contains("near=40.96 far=1024.00 custom"));
        // A border without close fog never pulls the planes in.
        assertTrue(at(39.5).contains("near=40.96 far=1024.00 custom"));
        wake();
    }

    @Test
    void closeFogPullsThePlanesInNearTheBorder() {
        assertTrue(dream("heavy").contains("near=1.51 far=37.76 custom"));
        // Closer to the edge of the radius-40 border the planes shrink: at the centre they are
        // 1.51 and 37.76, at 30.5 0.45 and 11.36, and at 39.5 0.25 and 6.00.
        assertTrue(at(30.5).contains("near=0.45 far=11.36 custom"));
        assertTrue(at(39.5).contains("near=0.25 far=6.00 custom"));
        wake();
        // DEFAULT fog keeps the vanilla planes until the border fog comes closer than they are.
        assertTrue(dream("edge").contains("near=172.80 far=192.00 vanilla"));
        // At 150.5 the border fog is closer than the vanilla far plane of 192, so custom planes
        // take over.
        assertTrue(at(150.5).contains("near=5.38 far=134.56 custom"));
        wake();
    }

    @Test
    void dreamButtonBesideNarrowedLeaveBed() {
        // Sets night so that the bed can be used and the in-bed chat screen opens.
        type("/time set 18000");
        type("place red_bed 3 64 3");
        String use = type("use 3 64 3");
        assertTrue(use.contains("SUCCESS"), use);
        String opened = type("wait 1");
        assertTrue(opened.contains("[screen] InBedChatScreen"), use + opened);
        // Both buttons are 98 wide on one row, Leave Bed at x 113 and Dream at x 215.
        assertEquals("[host] screen [Button[Leave Bed @113,200 98x20], Button[Dream @215,200 98x20]]", type("screen"));
        String click = type("click Dream") + type("wait 2") + type("where");
        // The Dream button sends the player to test:plain, the world marked as the starter.
        assertTrue(click.contains("[host] test:plain"), click);
        assertTrue(type("fog").contains("active=true dimension=test:plain"));
        wake();
        // Removes the bed so that later tests start without it.
        type("break 3 64 3");
    }

    @Test
    void dreamButtonFallbackWithoutLeaveBed() throws Exception {
        ClassLoader loader = game.getClass().getClassLoader();
        Class<?> screenClass = loader.loadClass("net.minecraft.client.gui.screens.Screen");
        Object minecraft = loader.loadClass("net.minecraft.client.Minecraft").getMethod("m_91087_").invoke(null);
        // Builds the in-bed screen directly at 300 by 100 instead of opening it by sleeping.
        Object screen = loader.loadClass("net.minecraft.client.gui.screens.InBedChatScreen").getConstructor().newInstance();
        screenClass.getMethod("init", minecraft.getClass(), int.class, int.class).invoke(screen, minecraft, 300, 100);
        @SuppressWarnings("unchecked")
        List<Object> children = (List<Object>) screenClass.getMethod("children").invoke(screen);
        // With children empty there is no Leave Bed button to sit beside, so the handler has to
        // use its fallback placement.
        children.clear();
        // One consumer serves both listener callbacks of the event, so any widget the handler adds
        // ends up in children.
        Consumer<Object> add = children::add;
        Object event = loader.loadClass("net.minecraftforge.client.event.ScreenEvent$Init$Post")
            .getConstructor(screenClass, List.class, Consumer.class, Consumer.class).newInstance(screen, children, add, add);
        Object bus = loader.loadClass("net.minecraftforge.common.MinecraftForge").getField("EVENT_BUS").get(null);
        bus.getClass().getMethod("post", loader.loadClass("net.minecraftforge.eventbus.api.Event")).invoke(bus, event);
        // The fallback puts Dream alone at (152, 60) on the 300 by 100 screen.
        assertEquals("[Button[Dream @152,60 98x20]]", children.toString());
    }

    @Test
    void dreamBodyRendersWithTheOwnersModelAndSkin() {
        dream("plain");
        String render = type("render");
        // While the player dreams, a dream body stays in the overworld and is drawn with the
        // player model and the default wide skin.
        assertTrue(render.matches("\\[host] render elsewhere:dream_body in minecraft:overworld at [-0-9. ]+: DreamBodyRenderer"
            + " model=PlayerModel\\[wide] texture=minecraft:textures/entity/player/wide/steve.png"), render);
        wake();
        // After waking, no dream body is rendered any more.
        assertFalse(type("render").contains("dream_body"));
    }

    @Test
    @Order(1)
    void diagnosticsTraceWrapsFromTheProperty() throws Exception {
        dream("heavy");
        // A 40-block walk in heavy crosses the wrapping radius-40 border, and the wrap starts
        // trace 1 under a time-stamped directory name.
        String first = type("walk 40 0");
        assertTrue(Pattern.compile("\\[chat] Elsewhere wrap diagnostic 1 started: elsewhere-wrap-diagnostics/\\d{8}-\\d{6}-wrap-001")
            .matcher(first).find(), first);
        // A new wrap within 20 frames ends the running trace and starts its own.
        String second = type("walk -1 0");
        assertTrue(second.contains("diagnostic 1 saved to") && second.contains("diagnostic 2 started"), second);
        // Waiting 25 ticks lets the second trace finish its post-roll and be saved.
        assertTrue(type("wait 25").contains("diagnostic 2 saved to"));
        Path dir = gameDir.resolve("elsewhere-wrap-diagnostics");
        assertTrue(Files.isRegularFile(dir.resolve("README.txt")));
        assertTrue(summary(dir, 1).contains("reason=new wrap began before previous trace completed"));
        String summary = summary(dir, 2);
        assertTrue(summary.startsWith("Elsewhere wrap renderer diagnostic") && summary.contains("reason=post-roll complete")
            && summary.contains("clientConfigEnabled=false") && summary.contains("systemPropertyOverride=true"), summary);
        // The CSV begins with its header and records both fog and render-guard phases.
        String csv = Files.readString(trace(dir, 2).resolve("trace.csv"));
        assertTrue(csv.startsWith("nanos,trace_id,frame,frame_offset,phase,") && csv.contains("\"fog-configured\"")
            && csv.contains("\"render-guard-begin\""), csv);
        wake();
    }

    @Test
    @Order(2)
    void logoutClearsClientStateAndEndsTheTrace() throws Exception {
        dream("heavy");
        assertTrue(type("walk 40 0").contains("diagnostic 3 started"));
        // Logging out ends the running trace, which the summary records as the client state being
        // cleared.
        assertTrue(type("logout").contains("diagnostic 3 saved to"));
        String fog = type("fog");
        // Cleared state reports NaN planes, vanilla fog, no time and an inactive dream.
        assertTrue(fog.contains("near=NaN far=NaN vanilla time=-") && fog.contains("active=false"), fog);
        assertTrue(summary(gameDir.resolve("elsewhere-wrap-diagnostics"), 3).contains("reason=client state cleared"));
        type("login");
        type("wait 1");
        assertTrue(type("fog").contains("vanilla time="));
        // Three traces at most until a restart.
        dream("heavy");
        assertFalse(type("walk 40 0").contains("diagnostic"));
        wake();
    }

    /**
     * Finds a trace directory by its ending, -wrap-00 followed by the id, as in -wrap-001.
     */
    static Path trace(Path dir, int id) throws Exception {
        try (Stream<Path> list = Files.list(dir)) {
            return list.filter(p -> p.getFileName().toString().endsWith("-wrap-00" + id)).findFirst().orElseThrow();
        }
    }

    static String summary(Path dir, int id) throws Exception {
        return Files.readString(trace(dir, id).resolve("summary.txt"));
    }

    /** A fresh start whose config files set close border fog off and diagnostics on; the player has a slim skin. */
    @Test
    void configsAreReadBackAndSlimOwnersGetTheSlimModel(@TempDir Path dir) throws Exception {
        // A separate game directory with only the heavy dimension, so nothing from the shared
        // session carries over.
        dimensions(dir.resolve("world"), "heavy");
        Files.createDirectories(dir.resolve("config/elsewhere"));
        // Greedily removes everything from the none entry up to the final bracket, leaving heavy
        // as the only world.
        Files.writeString(dir.resolve("config/elsewhere/worlds.json"), WORLDS.replaceAll("(?s),\\s*\\{\"id\":\"none.*]}", "]}"));
        // With close border fog off, heavy's planes at the centre are 1.92 and 48.00, not 1.51 and
        // 37.76.
        Files.writeString(dir.resolve("config/elsewhere-common.toml"), "[safety]\nenableCloseBorderFog = false\n");
        Files.writeString(dir.resolve("config/elsewhere-client.toml"), "[debug]\nenableAutomaticTransitionDiagnostics = true\n");
        // Runs a second game as the player Dreamer with these commands in turn and collects its
        // output.
        String out = run(dir, "Dreamer", "/elsewhere dream Dreamer heavy", "wait 1", "fog", "render",
            "/summon elsewhere:dream_body 2 64 2", "render", "walk 40 0", "wait 25", "stop");
        assertTrue(out.endsWith("exit 0"), out);
        assertTrue(out.contains("near=1.92 far=48.00 custom"), out);
        // The owner's slim skin gives the body in the overworld the slim model and texture.
        assertTrue(out.contains("in minecraft:overworld at 0.5 64.0 0.5: DreamBodyRenderer model=PlayerModel[slim]"
            + " texture=minecraft:textures/entity/player/slim/alex.png"), out);
        // A body whose owner the connection does not know keeps the wide model.
        assertTrue(out.contains("in test:heavy at 2.5 64.0 2.5: DreamBodyRenderer model=PlayerModel[wide]"), out);
        assertTrue(out.contains("diagnostic 1 started") && out.contains("diagnostic 1 saved to"), out);
        // Here tracing comes from the client config rather than the system property.
        assertTrue(summary(dir.resolve("elsewhere-wrap-diagnostics"), 1).contains("clientConfigEnabled=true"));
    }
}
