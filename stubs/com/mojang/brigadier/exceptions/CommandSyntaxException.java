// Stand-in for the host: brigadier's command parse/run error with its message and position. Written from the mod's callers.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        this(() -> message, input, cursor);
    }

    public CommandSyntaxException(String message) {
        this(() -> message, null, -1);
    }

    @Override
    public String getMessage() {
        final String context = getContext();
        return context == null ? message.getString()
                : message.getString() + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() {
        return message;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    /** The input up to the error (at most 10 characters) followed by {@code <--[HERE]}. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        final int end = Math.min(input.length(), cursor);
        return (end > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, end - CONTEXT_AMOUNT), end) + "<--[HERE]";
    }
}
