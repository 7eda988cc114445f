// Stand-in for the host: brigadier float argument with optional bounds. Written from the mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }

    public static float getFloat(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        final float value = reader.readFloat();
        if (value < minimum || value > maximum) {
            reader.setCursor(start);
            throw reader.error("Float must not be " + (value < minimum ? "less than " + minimum : "more than " + maximum)
                    + ", found " + value);
        }
        return value;
    }
}
