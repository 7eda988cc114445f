/*
 * Defines the common Forge config spec for dream behaviour. A "dream" section holds the gamemode,
 * the wake-damage threshold and logout handling, and a "safety" section holds the fog switch, the
 * body-check interval and the reset drain timeout. Each section is pushed, filled and popped in
 * turn on one builder before SPEC is built, so all value fields are assigned in the static
 * initializer. The values can be read only after Forge has registered and loaded SPEC.
 */
package patch.elsewhere;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class Config {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.ConfigValue<String> DREAM_GAMEMODE;
    public static final ForgeConfigSpec.DoubleValue WAKE_DAMAGE_HEARTS;
    public static final ForgeConfigSpec.BooleanValue WAKE_ON_LOGOUT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CLOSE_BORDER_FOG;
    public static final ForgeConfigSpec.IntValue BODY_CHECK_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue RESET_DRAIN_TIMEOUT_TICKS;

    public static final ForgeConfigSpec SPEC;

    private Config() {}

    static {
        BUILDER.comment("Global dream behavior. World definitions are in config/elsewhere/worlds.json.").push("dream");
        // defineInList accepts only the four listed strings, so any other value in the file fails
        // validation, and the default "adventure" is used instead.
        DREAM_GAMEMODE = BUILDER
            .comment(
                "Gamemode used by the dream instance. The waking gamemode is always restored.",
                "Allowed: adventure, survival, creative, spectator"
            )
            .defineInList("gamemode", "adventure", List.of("adventure", "survival", "creative", "spectator"));
        // The range runs from -1 to 1024 hearts. It also admits values between -1 and 0, and only
        // the comment gives -1 a meaning.
        WAKE_DAMAGE_HEARTS = BUILDER
            .comment(
                "Final damage from one hit, in hearts, that wakes the dreamer. 5.0 hearts = 10 Minecraft health points. -1 disables the hit threshold.",
                "Lethal damage still wakes the player even when this is disabled."
            )
            .defineInRange("wakeDamageHearts", 5.0, -1.0, 1024.0);
        WAKE_ON_LOGOUT = BUILDER
            .comment("Restore waking state before a dreaming player is saved during a normal logout.")
            .define("wakeOnLogout", true);
        // The "dream" section must be popped before the next push, or else "safety" would nest
        // inside it.
        BUILDER.pop();

        BUILDER.push("safety");
        ENABLE_CLOSE_BORDER_FOG = BUILDER
            .comment("Global kill switch for the per-world close-in border fog setting.")
            .define("enableCloseBorderFog", true);
        // Bounded from 1 to 200. A value of 1 runs the check every tick, and the default of 20
        // runs it once per 20 ticks.
        BODY_CHECK_INTERVAL_TICKS = BUILDER
            .comment("How often active sessions verify that a loaded waking bed and body still exist.")
            .defineInRange("bodyCheckIntervalTicks", 20, 1, 200);
        // Bounded from 20 to 1200 ticks, with a default of 200.
        RESET_DRAIN_TIMEOUT_TICKS = BUILDER
            .comment(
                "Maximum time a RESET_WHEN_EMPTY world waits for ordinary chunk tickets to drain.",
                "Forced chunks owned by another mod are never removed. If tickets remain, Elsewhere keeps the current in-memory visit instead of blocking entry forever."
            )
            .defineInRange("resetDrainTimeoutTicks", 200, 20, 1200);
        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
