// Stand-in for the host: brigadier text argument (one word, a quotable string, or the rest of the line). Written from the mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(StringType.SINGLE_WORD);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(StringType.GREEDY_PHRASE);
    }

    public static String getString(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        switch (type) {
            case GREEDY_PHRASE: {
                final String rest = reader.getRemaining();
                reader.setCursor(reader.getString().length());
                return rest;
            }
            case QUOTABLE_PHRASE:
                return reader.readString();
            default: {
                final String word = reader.readUnquotedString();
                // An empty word throws "Expected a word" in this stub, while brigadier's
                // single-word parse returns the empty string.
                if (word.isEmpty()) {
                    throw reader.error("Expected a word");
                }
                return word;
            }
        }
    }
}
