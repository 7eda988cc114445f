// Stand-in for the host: brigadier's cursor over a command line. Written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Function;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }
    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, string, cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || "_-.+".indexOf(c) >= 0;
    }

    public String readUnquotedString() {
        final int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            skip();
        }
        return string.substring(start, cursor);
    }

    /** A "quoted" or 'quoted' string (backslash escapes the quote and itself), else an unquoted word. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"' && peek() != '\'') {
            return readUnquotedString();
        }
        final char quote = read();
        final StringBuilder result = new StringBuilder();
        while (canRead()) {
            char c = read();
            if (c == quote) {
                return result.toString();
            }
            if (c == '\\') {
                if (!canRead() || (c = read()) != quote && c != '\\') {
                    throw error("Invalid escape sequence in quoted string");
                }
            }
            result.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private <T> T readNumber(String kind, Function<String, T> parser) throws CommandSyntaxException {
        final int start = cursor;
        // Digits (any Unicode ones, through Character.isDigit), '+', '-', '.', 'e' and 'E' are all
        // read here, while brigadier's reader reads only ASCII digits, '.' and '-'. So "1e3" gives
        // 1000.0 from readDouble and an invalid-integer error from readInt here, where brigadier
        // stops after "1".
        while (canRead() && (Character.isDigit(peek()) || "+-.eE".indexOf(peek()) >= 0)) {
            skip();
        }
        final String number = string.substring(start, cursor);
        if (number.isEmpty()) {
            throw error("Expected " + kind);
        }
        try {
            return parser.apply(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid " + kind + " '" + number + "'");
        }
    }

    public int readInt() throws CommandSyntaxException { return readNumber("integer", Integer::parseInt); }
    public double readDouble() throws CommandSyntaxException { return readNumber("double", Double::parseDouble); }
    public float readFloat() throws CommandSyntaxException { return readNumber("float", Float::parseFloat); }

    public boolean readBoolean() throws CommandSyntaxException {
        final int start = cursor;
        final String value = readString();
        if (value.equals("true") || value.equals("false")) {
            return value.equals("true");
        }
        cursor = start;
        throw error(value.isEmpty() ? "Expected bool" : "Invalid boolean, expected 'true' or 'false' but found '" + value + "'");
    }
}
