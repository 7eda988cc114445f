/*
 * Exercises Elsewhere doors end to end. It types command and action lines into one booted game
 * that has three dream worlds, alpha, beta and gamma, then checks the echoed output, the saved
 * worlds.json and the player's position. The tests run in a fixed order and share the world:
 * placed doors, config entries and sneak state carry over. So routesReportMissingSlotsAndCapacity
 * creates the a1, b1 and g1 slots that later tests bind, route and travel through. json() and
 * routeLines() turn the persisted config and the route listing into forms the assertions can
 * compare exactly, and the final test deops Dev, so it has to stay last.
 */
package patch.elsewhere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Launcher;

/** Doors: routes, binding commands, travelling through doors, named placement and protection. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DoorTest extends GameTest {
    @BeforeAll
    static void start() {
        // Boots one game with three test dimensions, and every test in the class runs against that
        // instance in order.
        boot("alpha", "beta", "gamma");
    }

    private static String json() throws Exception {
        // All whitespace is stripped so the JSON fragments asserted in
        // sideAndDirectBindingsAreSaved can be written without spaces, whatever indentation the
        // file uses.
        return Files.readString(gameDir.resolve("config/elsewhere/worlds.json")).replaceAll("\\s+", "");
    }

    private static Set<String> routeLines() {
        // Keeps only lines holding an arrow, drops the chat prefix and collects them into a
        // TreeSet, so two listings compare equal regardless of print order or repeats;
        // routesSurviveARestart relies on this.
        return Arrays.stream(type("/elsewhere routes list").split("\n")).filter(l -> l.contains(" -> ")).map(l -> l.replace("[chat] ", ""))
            .collect(Collectors.toCollection(TreeSet::new));
    }

    @Test @Order(1)
    void breakingNeedsShiftAndExplosionsSpareDoors() {
        type("place elsewhere:random_door 3 64 3");
        // Without Shift the break is refused and the door stays, still unbound, as the following
        // inspect shows.
        has(type("break 3 64 3"), "[actionbar] Hold Shift while breaking an Elsewhere door.", "could not break");
        has(type("/elsewhere door inspect 3 64 3"), "Standard door slot: <unbound>");
        type("sneak true");
        // Breaking the upper half at y 65 removes the whole door, so afterwards no block entity is
        // left at the lower half.
        has(type("break 3 65 3"), "broke Block{elsewhere:random_door}");
        // Sneaking is switched off again because the game session is shared and later breaks
        // expect the unsneaked refusal.
        type("sneak false");
        has(type("/elsewhere door inspect 3 64 3"), "No Elsewhere door block entity exists at 3, 64, 3");

        type("place stone 1 64 6");
        type("place elsewhere:direct_door 2 64 6");
        // A power-3 explosion centred on the direct door leaves the door (inspect still finds it,
        // unbound) but removes the stone beside it, which now reads as air.
        type("explode 2 64 6 3");
        has(type("/elsewhere door inspect 2 64 6"), "Direct door -> null");
        has(type("break 1 64 6"), "could not break Block{minecraft:air}");
    }

    @Test @Order(2)
    void routesReportMissingSlotsAndCapacity() {
        has(type("/elsewhere routes list"), "Elsewhere route seed: ", "No configured standard door slots exist.");
        type("/execute in test:gamma run tp 0 64 0");
        type("/elsewhere config add gamma");
        type("place elsewhere:random_door 3 64 0");
        // The slot is saved as gamma|g1 because the player stands in test:gamma, and with no side
        // argument the arrival side is front.
        has(type("/elsewhere door random 3 64 0 g1"),
            "Saved standard door gamma|g1 at 3, 64, 0 with arrival side front. It will survive RESET_WHEN_EMPTY. Routes are ready.");
        // Its route entry stays in the config after the door is gone.
        type("sneak true");
        // This broken door is the one standardDoorLeadsToRoutedPartner later reports as missing.
        has(type("break 3 64 0"), "broke Block{elsewhere:random_door}");
        type("sneak false");
        type("/execute in test:beta run tp 0 64 0");
        type("/elsewhere config add beta");
        type("place elsewhere:random_door 3 64 0");
        // The trailing argument sets the arrival side, here back, which is where the beta arrival
        // position is later measured from.
        has(type("/elsewhere door random 3 64 0 b1 back"), "Saved standard door beta|b1 at 3, 64, 0 with arrival side back.");
        type("/execute in test:alpha run tp 0 64 0");
        type("/elsewhere config add alpha");

        // A door placed from a named item carries that slot before any command binds it.
        type("place elsewhere:random_door 3 64 0 a1");
        // No (config) suffix is shown here, unlike after binding, so the slot and side come from
        // the item alone.
        has(type("/elsewhere door inspect 3 64 0"), "Standard door slot: a1, arrival=front");
        // An awake player cannot use the door; dreamingDoorRefusesMissingRouteAndUnboundDoor
        // repeats the use while dreaming.
        has(type("use 3 64 0"), "[actionbar] This door only opens in a dream.");
        has(type("/elsewhere door random 3 64 0 a1"), "Saved standard door alpha|a1",
            "Routes are not complete yet; add more standard door slots.");
        // Three slots for three worlds fall short of the stated minimum of 4;
        // standardDoorLeadsToRoutedPartner adds a2 to reach it.
        String capacity = "The standard-door network cannot connect 3 worlds with only 3 slots; at least 4 are required.";
        has(type("/elsewhere routes list"), capacity);
        has(type("/elsewhere routes rebuild"), capacity);
    }

    @Test @Order(3)
    void bindingCommandsRefuseBadInput() {
        // None of these refused inputs may change the bindings made earlier, which the following
        // ordered tests build on.
        has(type("/elsewhere door random 3 64 0 bad+slot"), "Door slot ids may contain only letters, digits, _, -, and .");
        has(type("/elsewhere door random 3 64 0 a1 sideways"), "Arrival side must be front or back, not 'sideways'.");
        has(type("/elsewhere door side 3 64 0 up"), "Arrival side must be front or back, not 'up'.");
        has(type("/elsewhere door random 9 64 9 x1"), "The lower half at 9, 64, 9 is not a standard Elsewhere door.");
        has(type("/elsewhere door inspect 9 64 9"), "No Elsewhere door block entity exists at 9, 64, 9");
        type("place elsewhere:random_door 6 64 0");
        // A standard door placed without a name and never bound has no config entry; the same door
        // at 6 64 0 later leads nowhere.
        has(type("/elsewhere door side 6 64 0 back"), "This door has no standardDoors entry yet.");
        type("place elsewhere:direct_door 9 64 0");
        has(type("/elsewhere door direct 9 64 0 nowhere 1 64 1"), "Unknown configured dream world nowhere");
        // The door at 3 64 0 is a standard door, so binding it as direct is refused by block type.
        has(type("/elsewhere door direct 3 64 0 beta 1 64 1"), "The lower half at 3, 64, 0 is not a direct Elsewhere door.");
    }

    @Test @Order(4)
    void sideAndDirectBindingsAreSaved() throws Exception {
        has(type("/elsewhere door side 3 64 0 back"), "Door alpha|a1 arrival side is now back.");
        has(type("/elsewhere door inspect 3 64 0"), "Standard door slot: a1, arrival=back (config)");
        // Facing and hinge are saved with the slot, and outputSide BACK reflects the side command
        // just run.
        has(json(), "\"slot\":\"a1\",\"x\":3,\"y\":64,\"z\":0,\"facing\":\"SOUTH\",\"hinge\":\"LEFT\",\"outputSide\":\"BACK\"");
        // Arguments are the door's x y z, the target world, the target x y z and an optional yaw,
        // which is stored as 90.0.
        has(type("/elsewhere door direct 9 64 0 beta 10 64 10 90"),
            "Saved direct door in alpha at 9, 64, 0 -> beta 10, 64, 10. It will survive RESET_WHEN_EMPTY.");
        has(type("/elsewhere door inspect 9 64 0"), "Direct door (config) -> beta 10, 64, 10 yaw 90.0");
        has(json(), "\"x\":9,\"y\":64,\"z\":0,\"targetWorld\":\"beta\",\"targetX\":10,\"targetY\":64,\"targetZ\":10,\"yaw\":90.0");
    }

    @Test @Order(5)
    void dreamingDoorRefusesMissingRouteAndUnboundDoor() {
        // After the wait the player, left standing in alpha, counts as dreaming there, which doors
        // require.
        type("wait 3");
        has(type("/elsewhere status"), "Dev is dreaming in test:alpha");
        // With only three slots no routes exist yet, so a1 has no partner.
        has(type("use 3 64 0"), "No route leads from door alpha|a1.");
        has(type("use 6 64 0"), "[actionbar] This door leads nowhere.");
        // Neither refused door moved the player from the spot set by the earlier teleport.
        has(type("where"), "test:alpha 0.50 64.00 0.50");
    }

    @Test @Order(6)
    void standardDoorLeadsToRoutedPartner() {
        type("place elsewhere:random_door 12 64 0 a2");
        // This fourth slot meets the minimum of 4, so routes become ready.
        has(type("/elsewhere door random 12 64 0 a2"), "Saved standard door alpha|a2", "Routes are ready.");
        has(type("/elsewhere routes rebuild"), "Rebuilt Elsewhere routes from the current world seed.");
        Set<String> routes = routeLines();
        // Routes depend on the world seed, so the test reads which alpha door leads where instead
        // of fixing it in advance.
        assertEquals(4, routes.size(), routes.toString());
        // alpha holds two of the four slots, so it links to both beta|b1 and gamma|g1 (whose door was broken).
        String toBeta = routes.contains("alpha|a1 -> beta|b1") ? "3 64 0" : "12 64 0";
        String toGamma = toBeta.equals("3 64 0") ? "12 64 0" : "3 64 0";
        // The beta door must lead back to the same alpha door that leads to it.
        assertTrue(routes.contains("beta|b1 -> alpha|" + (toBeta.startsWith("3") ? "a1" : "a2")), routes.toString());
        // Following the route to g1 fails because its door was broken, and the message names the
        // saved position.
        has(type("use " + toGamma), "The door gamma|g1 at 3, 64, 0 is missing.");
        // b1 faces south and arrives at its back, so the player stands one block south of it.
        type("use " + toBeta);
        has(type("where"), "test:beta 3.50 64.00 1.50");
    }

    @Test @Order(7)
    void directDoorLeadsToItsDestination() {
        // The previous test left the player in beta, so they are sent back to alpha to reach the
        // direct door.
        type("/execute in test:alpha run tp 0 64 0");
        type("use 9 64 0");
        // The player arrives at the bound block 10 64 10, centred at .50 in x and z.
        has(type("where"), "test:beta 10.50 64.00 10.50");
    }

    @Test @Order(8)
    void routesSurviveARestart() {
        Set<String> before = routeLines();
        // Closing the game must write the route file, and a reboot from the same world directory
        // must list the same set of routes.
        game.close();
        assertTrue(Files.exists(gameDir.resolve("world/data/elsewhere_door_routes.dat")));
        // The new instance replaces game for the remaining test.
        game = Launcher.boot(gameDir.resolve("world"), true);
        assertEquals(before, routeLines());
    }

    @Test @Order(9)
    void onlyOperatorsBreakDoors() {
        type("/execute in minecraft:overworld run tp 0 64 0");
        type("place elsewhere:random_door 5 64 5");
        // Dev is deopped and sneaking, so the refusal comes from the operator rule, not the Shift
        // rule.
        type("/deop Dev");
        type("sneak true");
        has(type("break 5 64 5"), "[actionbar] Only operators can break Elsewhere doors.", "could not break");
    }
}
