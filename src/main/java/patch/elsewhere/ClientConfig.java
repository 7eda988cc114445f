/*
 * Builds a Forge config spec of client-side debug options, all in one "debug" section. The static
 * initializer defines each value on a shared builder, pops the section and only then builds SPEC,
 * so every public value field is assigned before SPEC exists.
 */
package patch.elsewhere;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ClientConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.BooleanValue ENABLE_F3_BORDER_LINE;
    public static final ForgeConfigSpec.BooleanValue RED_F3_BORDER_LINE;
    public static final ForgeConfigSpec.DoubleValue F3_BORDER_LINE_WIDTH;
    public static final ForgeConfigSpec.BooleanValue ENABLE_AUTOMATIC_TRANSITION_DIAGNOSTICS;

    public static final ForgeConfigSpec SPEC;

    private ClientConfig() {}

    static {
        // push opens the "debug" section, and every define up to the closing pop is placed under
        // it, for example as debug.enableF3BorderLine.
        BUILDER.comment("Client-only debug settings.").push("debug");
        ENABLE_F3_BORDER_LINE = BUILDER
            .comment("Render the active dream border while the vanilla F3 debug display is open.")
            .define("enableF3BorderLine", false);
        RED_F3_BORDER_LINE = BUILDER
            .comment("Render the F3 border line in red instead of the default green.")
            .define("redF3BorderLine", false);
        // Defaults to 8 pixels, and the spec limits the value to the range 1 through 32.
        F3_BORDER_LINE_WIDTH = BUILDER
            .comment(
                "F3 border-ribbon width in screen pixels. This is rendered as geometry, so it is not limited by the graphics driver's GL line-width range."
            )
            .defineInRange("f3BorderLineWidthPixels", 8D, 1D, 32D);
        // Off by default, so no transitions are recorded unless a user turns this on in the client
        // config.
        ENABLE_AUTOMATIC_TRANSITION_DIAGNOSTICS = BUILDER
            .comment(
                "Automatically record the first three border transitions after launch. Enable only while collecting Elsewhere wrap diagnostics."
            )
            .define("enableAutomaticTransitionDiagnostics", false);
        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
