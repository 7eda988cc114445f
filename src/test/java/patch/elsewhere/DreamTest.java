/*
 * Checks how the player Dev enters and leaves the dreamland dream world: by command, by the Dream
 * button in bed and by plain teleport, and every way of waking. The @BeforeAll step adds dreamland
 * as a dream world once. @BeforeEach wakes the player, resets the time to day and returns them to
 * the overworld, so the tests do not depend on each other. The only fixed order is the restart
 * test, whose highest order makes it run last. dream() waits two ticks after entering so the state
 * can settle; assertWoken() waits, then requires the awake state line, the awake status and an
 * empty bodies listing.
 */
package patch.elsewhere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Launcher;

/** Dreams: entering by command, bed button or other ways in, waking in every way, status, inventory and recovery. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DreamTest extends GameTest {
    /**
     * Fragments of the state line: awake means the overworld in survival mode, dreaming means
     * test:dreamland in adventure mode.
     */
    static final String AWAKE = "state minecraft:overworld mode=survival";
    static final String DREAMING = "state test:dreamland mode=adventure";

    @BeforeAll
    static void start() {
        boot("dreamland");
        type("/execute in test:dreamland run tp 0 70 0");
        type("wait 2");
        // The world is added while the player stands in test:dreamland after a two-tick wait, and
        // the reply must name it as dream world 'dreamland'.
        assertTrue(type("/elsewhere config add dreamland").contains("as dream world 'dreamland'"));
    }

    @BeforeEach
    void awake() {
        // Waking while already awake is harmless; dreamStatusAndWakeCommands shows it prints
        // nothing.
        type("/elsewhere wake");
        // Bed tests rely on starting by day, and the day check in dreamButtonFromBedByDay counts
        // from this reset.
        type("/time set day");
        type("/execute in minecraft:overworld run tp 0 64 0");
        type("wait 2");
    }

    static String dream(String line) {
        String out = type(line);
        type("wait 2");
        return out;
    }

    static void assertWoken() {
        type("wait 2");
        String state = type("state");
        assertTrue(state.contains(AWAKE), state);
        assertTrue(type("/elsewhere status").contains("Dev is awake."));
        // An empty bodies listing means the sleeping body left behind at entry was removed on
        // waking.
        assertEquals("", type("bodies"));
    }

    @Test
    void dreamStatusAndWakeCommands() {
        type("give stone 5");
        // The full awake state is kept so waking can be shown to restore it exactly, the 5 stone
        // included.
        String awake = type("state");
        assertEquals("[chat] Dev is awake.", type("/elsewhere status"));
        dream("/elsewhere dream");
        String state = type("state");
        // The line must end in items=[], so the stone does not go into the dream.
        assertTrue(state.matches(".*" + DREAMING + " .* items=\\[]"), state);
        String bodies = type("bodies");
        // The body stays where the player stood, at the block centre, in a sleeping pose.
        assertTrue(bodies.contains("DreamBodyEntity \"Dev\" minecraft:overworld 0.50 64.00 0.50 pose=SLEEPING"), bodies);
        assertTrue(type("where").contains("test:dreamland 0.50 64.00 0.50"));
        // The session id is matched as 36 hex digits and dashes, the length of a UUID string.
        assertTrue(type("/elsewhere status").matches("\\[chat] Dev is dreaming in test:dreamland; waking origin minecraft:overworld; session [-0-9a-f]{36}"));
        assertEquals("[chat] You are already dreaming.", type("/elsewhere dream"));
        // Dirt given inside the dream must not follow the player out, since the state after waking
        // equals the one before.
        type("give dirt 3");
        type("/elsewhere wake Dev");
        assertEquals(awake, type("state"));
        assertTrue(type("where").contains("minecraft:overworld 0.50 64.00 0.50"));
        assertWoken();
        assertEquals("", type("/elsewhere wake"));
    }

    @Test
    void dreamRefusals() throws Exception {
        // No world named nowhere is configured, so the refusal is the generic one.
        assertEquals("[chat] There is nowhere to dream right now.", type("/elsewhere dream Dev nowhere"));
        Path worlds = gameDir.resolve("config/elsewhere/worlds.json");
        String json = Files.readString(worlds);
        // Copies the first world object in the array, renames its id and dimension to gone and
        // clears starter, then appends it so the config names a dimension that was never booted.
        String gone = json.substring(json.indexOf('{', json.indexOf('[')), json.lastIndexOf(']')).strip()
            .replace("\"dreamland\"", "\"gone\"").replace("test:dreamland", "test:gone").replace("\"starter\": true", "\"starter\": false");
        Files.writeString(worlds, json.substring(0, json.lastIndexOf(']')).stripTrailing() + ",\n" + gone + "\n]}");
        type("/elsewhere reload");
        // On failure the message shows the rewritten config file.
        assertEquals("[chat] The dream world 'gone' is not available.", type("/elsewhere dream Dev gone"), Files.readString(worlds));
        assertTrue(type("state").contains(AWAKE));
    }

    @Test
    void dreamButtonFromBedByDay() {
        type("place red_bed 2 64 0");
        type("use 2 64 0");
        // Using the bed opens the in-bed chat screen, which offers the Dream button clicked below.
        assertTrue(type("wait 1").contains("[screen] InBedChatScreen"));
        // An eligible player stays in bed by day and the day is not skipped, however long they lie there.
        assertEquals("", type("wait 120"));
        // Lying in bed by day still set the respawn point beside the placed bed.
        assertTrue(type("state").contains("sleeping=true respawn=minecraft:overworld 2 64 1"));
        // A daytime of 11xx fits the 1000 set by /time set day plus about 123 ticks of waiting, so
        // no skip happened.
        assertTrue(type("/time query daytime").matches("\\[chat] The time is 11\\d\\d"));
        String out = type("click Dream");
        type("wait 3");
        assertTrue(type("state").contains(DREAMING), out);
        String bodies = type("bodies");
        // The body lies at the bed, at y 64.69, not where a standing player would be.
        assertTrue(bodies.contains("\"Dev\" minecraft:overworld 2.50 64.69 1.50 pose=SLEEPING"), bodies);
        type("/elsewhere wake");
        String where = type("where");
        // Waking puts the player at 3.50 64.00 1.50 beside the bed, not back at the body's spot in
        // it.
        assertTrue(where.contains("minecraft:overworld 3.50 64.00 1.50"), where);
        assertWoken();
    }

    @Test
    void dreamButtonOutOfBedIsRefused() {
        type("place red_bed 6 64 0");
        type("use 6 64 0");
        type("wait 2");
        // Taking damage ends the sleep, so the Dream click that follows is refused.
        type("hurt 1");
        // The click prints nothing itself; the refusal appears in the action bar during the
        // following wait.
        assertEquals("", type("click Dream"));
        assertTrue(type("wait 2").contains("[actionbar] You must be sleeping in a bed to dream."));
        assertTrue(type("state").contains(AWAKE));
    }

    @Test
    void sleepAtNightStillSkipsTheNight() {
        type("place red_bed 10 64 0");
        type("use 10 64 0");
        type("wait 30");
        // The day's wait does not count: after nightfall the player sleeps a fresh 100 ticks before the skip.
        type("/time set night");
        type("wait 50");
        // After 50 night ticks the player still sleeps; after 110 they are up again.
        assertTrue(type("state").contains("sleeping=true"));
        type("wait 60");
        assertTrue(type("state").contains("sleeping=false"));
        String time = type("/time query daytime");
        // A one- or two-digit daytime means time wrapped to the start of a new day, so the night
        // was skipped.
        assertTrue(time.matches("\\[chat] The time is \\d\\d?"), time);
    }

    @Test
    void wakeOnHitsAndDeathWithoutTakingThem() {
        String awake = type("state");
        dream("/elsewhere dream");
        // A 4-point hit keeps the player dreaming, and a 10-point hit wakes them with the
        // pre-dream state, health included, so the hit was not taken.
        type("hurt 4");
        String state = type("state");
        assertTrue(state.contains(DREAMING), state);
        type("hurt 10");
        assertWoken();
        assertEquals(awake, type("state"));
        dream("/elsewhere dream");
        // Even a 100-point hit does not kill the player: no respawn is reported and they simply
        // wake.
        assertFalse(type("hurt 100").contains("respawned"));
        assertWoken();
    }

    @Test
    void wakeOnVoidBodyHurtAndDimensionEscape() {
        dream("/elsewhere dream");
        // Falling to y -200 wakes the player, and so do damage of type elsewhere:dream_body and a
        // teleport into the nether.
        type("/tp 0 -200 0");
        assertWoken();
        dream("/elsewhere dream");
        type("hurt 1 elsewhere:dream_body");
        assertWoken();
        dream("/elsewhere dream");
        type("/execute in minecraft:the_nether run tp 0 70 0");
        assertWoken();
    }

    @Test
    void wakeWhenTheBedBreaks() {
        type("place red_bed 14 64 0");
        type("use 14 64 0");
        type("wait 2");
        type("click Dream");
        type("wait 2");
        // A power-1 explosion at 14 64 1 breaks the bed, and waking follows within the 25-tick
        // wait.
        type("explode 14 64 1 1 minecraft:overworld");
        type("wait 25");
        assertWoken();
    }

    @Test
    void wakeOnLogout() {
        type("give stone 1");
        dream("/elsewhere dream");
        // With wakeOnLogout = true in the common config, logging out ends the dream, so logging
        // back in finds the player awake.
        type("logout");
        type("login");
        type("wait 2");
        String state = type("state");
        assertTrue(state.contains(AWAKE), state);
        assertWoken();
    }

    @Test
    void enteringByOtherMeansMakesADreamer() {
        // A plain teleport into the dream dimension is enough; the body is left at the overworld
        // spot set by @BeforeEach.
        type("/execute in test:dreamland run tp 3 64 3");
        type("wait 3");
        assertTrue(type("/elsewhere status").contains("Dev is dreaming in test:dreamland"));
        String state = type("state");
        assertTrue(state.contains(DREAMING), state);
        String bodies = type("bodies");
        assertTrue(bodies.contains("\"Dev\" minecraft:overworld 0.50 64.00 0.50"), bodies);
        type("/elsewhere wake");
        assertTrue(type("where").contains("minecraft:overworld 0.50 64.00 0.50"));
        assertWoken();
    }

    @Test
    void persistentInventoryKeepsDreamItems() throws Exception {
        Path worlds = gameDir.resolve("config/elsewhere/worlds.json");
        // Switching the first ISOLATED inventory setting to PERSISTENT keeps dream items between
        // visits; the end of the test switches it back because the config is shared.
        Files.writeString(worlds, Files.readString(worlds).replaceFirst("\"ISOLATED\"", "\"PERSISTENT\""));
        type("/elsewhere reload");
        // Everything after items= in the awake state is compared with the end of the state after
        // waking.
        String awakeItems = type("state").replaceAll(".*items=", "");
        dream("/elsewhere dream Dev dreamland");
        type("give dirt 3");
        type("/elsewhere wake");
        assertTrue(type("state").endsWith(awakeItems));
        dream("/elsewhere dream Dev dreamland");
        String state = type("state");
        // The second dream finds the 3 dirt from the first, while the awake inventory never held
        // it.
        assertTrue(state.endsWith("items=[3 minecraft:dirt]"), state);
        type("/elsewhere wake");
        Files.writeString(worlds, Files.readString(worlds).replaceFirst("\"PERSISTENT\"", "\"ISOLATED\""));
        type("/elsewhere reload");
    }

    @Test
    void isolatedHungerIsFullAndWakingRestoresIt() throws Exception {
        Path data = gameDir.resolve("world/playerdata/380df991-f603-344c-a090-369bad2a924a.dat");
        type("logout");
        CompoundTag player = NbtIo.read(data);
        // With the player logged out, the saved player file is edited so they log back in with
        // food 5.
        player.m_128405_("foodLevel", 5);
        NbtIo.write(player, data);
        type("login");
        assertTrue(type("state").contains(" food=5 "));
        dream("/elsewhere dream");
        String state = type("state");
        // Inside the dream food reads 20 whatever the awake level is, and waking brings back the
        // 5.
        assertTrue(state.matches(".*" + DREAMING + " health=\\S+ food=20 .*"), state);
        type("/elsewhere wake");
        state = type("state");
        assertTrue(state.contains(" food=5 "), state);
    }

    @Test
    void noRespawnPointInADream() {
        dream("/elsewhere dream");
        type("place red_bed 4 64 4");
        String out = type("use 4 64 4");
        assertTrue(out.contains("[chat] You cannot set your respawn point in a dream."), out);
        // Using a bed in the dream is refused, and the respawn point stays out of the dream
        // dimension both then and after waking.
        assertFalse(type("state").contains("respawn=test:dreamland"));
        type("/elsewhere wake");
        assertFalse(type("state").contains("respawn=test:dreamland"));
    }

    /** Stays in the dream over a logout, then a session open when the game stopped is ended at the next start. */
    @Test
    @Order(Integer.MAX_VALUE)
    void recoveryAfterRestartRestoresCapabilities() throws Exception {
        Path world = gameDir.resolve("world");
        Path data = world.resolve("playerdata/380df991-f603-344c-a090-369bad2a924a.dat");
        Path common = gameDir.resolve("config/elsewhere-common.toml");
        type("logout");
        CompoundTag player = NbtIo.read(data);
        // Two capability entries are planted in the saved player data: curios:inventory with Ring
        // and mana:pool with Mana 7.
        CompoundTag caps = player.m_128469_("ForgeCaps");
        caps.m_128365_("curios:inventory", tag("Ring", 1));
        caps.m_128365_("mana:pool", tag("Mana", 7));
        NbtIo.write(player, data);
        game.close();
        // wakeOnLogout is turned off between boots so the dream survives the logout below.
        Files.writeString(common, Files.readString(common).replace("wakeOnLogout = true", "wakeOnLogout = false"));
        game = Launcher.boot(world, true);
        dream("/elsewhere dream");
        type("logout");
        CompoundTag saved = NbtIo.read(data).m_128469_("ForgeCaps");
        assertFalse(saved.m_128469_("curios:inventory").m_128441_("Ring"));
        // While dreaming, the saved curios:inventory entry has no Ring, but mana:pool still holds
        // 7.
        assertEquals(7, saved.m_128469_("mana:pool").m_128451_("Mana"));
        type("login");
        type("wait 2");
        // With the setting off, logging in again resumes the open dream.
        assertTrue(type("/elsewhere status").contains("Dev is dreaming in test:dreamland"));
        type("logout");
        game.close();
        Files.writeString(common, Files.readString(common).replace("wakeOnLogout = false", "wakeOnLogout = true"));
        // Rebooting with wakeOnLogout on again ends the session left open at shutdown: the player
        // is woken, their journal file is gone and Ring 1 is back in the saved data.
        game = Launcher.boot(world, true);
        assertWoken();
        assertTrue(Files.notExists(world.resolve("elsewhere/dream_journal/380df991-f603-344c-a090-369bad2a924a.dat")));
        saved = NbtIo.read(data).m_128469_("ForgeCaps");
        assertEquals(1, saved.m_128469_("curios:inventory").m_128451_("Ring"));
    }

    /**
     * Builds a compound tag from the key and value for the planted capability entries; the restart
     * test later reads Ring back as 1.
     */
    static CompoundTag tag(String key, int value) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(key, value);
        return tag;
    }
}
