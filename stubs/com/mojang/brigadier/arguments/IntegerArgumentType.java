// Stand-in for the host: brigadier int argument with optional bounds. Written from the mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    public IntegerArgumentType() { this(Integer.MIN_VALUE, Integer.MAX_VALUE); }
    private IntegerArgumentType(int minimum, int maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static IntegerArgumentType integer() { return new IntegerArgumentType(); }
    public static IntegerArgumentType integer(int min) { return new IntegerArgumentType(min, Integer.MAX_VALUE); }

    public static int getInteger(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        final int value = reader.readInt();
        if (value < minimum || value > maximum) {
            reader.setCursor(start);
            throw reader.error("Integer must not be " + (value < minimum ? "less than " + minimum : "more than " + maximum)
                    + ", found " + value);
        }
        return value;
    }
}
