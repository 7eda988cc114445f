// Stand-in for the host: one brigadier completion (text replacing the input from start). Written from the mod's callers.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    /** The input with this suggestion put in place of the word being typed. */
    public String apply(String input) {
        return input.substring(0, Math.min(start, input.length())) + text;
    }

    @Override
    public String toString() {
        return text;
    }
}
