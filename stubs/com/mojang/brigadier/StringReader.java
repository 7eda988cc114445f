// Stand-in for the host: brigadier's cursor over a command line. Written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRead() { return string.substring(0, cursor); }
    public String getRemaining() { return string.substring(cursor); }
    public int getRemainingLength() { return string.length() - cursor; }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) {
            skip();
        }
    }

    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, string, cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        final int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            skip();
        }
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) {
            return "";
        }
        final char quote = peek();
        if (quote != '"' && quote != '\'') {
            throw error("Expected quote to start a string");
        }
        skip();
        final StringBuilder result = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            final char c = read();
            if (escaped) {
                if (c != quote && c != '\\') {
                    cursor--;
                    throw error("Invalid escape sequence '" + c + "' in quoted string");
                }
                result.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return result.toString();
            } else {
                result.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException {
        if (canRead() && (peek() == '"' || peek() == '\'')) {
            return readQuotedString();
        }
        return readUnquotedString();
    }

    private String readNumber(String kind) throws CommandSyntaxException {
        final int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-' || peek() == '+'
                || peek() == 'e' || peek() == 'E')) {
            skip();
        }
        final String number = string.substring(start, cursor);
        if (number.isEmpty()) {
            throw error("Expected " + kind);
        }
        return number;
    }

    private CommandSyntaxException invalid(String kind, String number, int start) {
        cursor = start;
        return error("Invalid " + kind + " '" + number + "'");
    }

    public int readInt() throws CommandSyntaxException {
        final int start = cursor;
        final String number = readNumber("integer");
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw invalid("integer", number, start);
        }
    }

    public long readLong() throws CommandSyntaxException {
        final int start = cursor;
        final String number = readNumber("long");
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            throw invalid("long", number, start);
        }
    }

    public double readDouble() throws CommandSyntaxException {
        final int start = cursor;
        final String number = readNumber("double");
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            throw invalid("double", number, start);
        }
    }

    public float readFloat() throws CommandSyntaxException {
        final int start = cursor;
        final String number = readNumber("float");
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            throw invalid("float", number, start);
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        final int start = cursor;
        final String value = readString();
        if (value.isEmpty()) {
            throw error("Expected bool");
        }
        if (value.equals("true")) {
            return true;
        }
        if (value.equals("false")) {
            return false;
        }
        cursor = start;
        throw error("Invalid boolean, expected 'true' or 'false' but found '" + value + "'");
    }
}
