// Stand-in for the host: one brigadier completion (text replacing the input from start). Written from the mod's callers.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
