// Stand-in for the host: brigadier double argument with optional bounds. Written from the mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    public DoubleArgumentType() { this(-Double.MAX_VALUE, Double.MAX_VALUE); }
    private DoubleArgumentType(double minimum, double maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static DoubleArgumentType doubleArg() { return new DoubleArgumentType(); }
    public static DoubleArgumentType doubleArg(double min) { return new DoubleArgumentType(min, Double.MAX_VALUE); }

    public static double getDouble(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        final double value = reader.readDouble();
        if (value < minimum || value > maximum) {
            reader.setCursor(start);
            throw reader.error("Double must not be " + (value < minimum ? "less than " + minimum : "more than " + maximum)
                    + ", found " + value);
        }
        return value;
    }
}
