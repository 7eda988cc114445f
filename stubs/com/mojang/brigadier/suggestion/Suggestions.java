// Stand-in for the host: a sorted set of brigadier completions. Written from the mod's callers.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    public Suggestions() {
        this(List.of());
    }

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Joins several suggestion sets, dropping duplicate texts and sorting by text. */
    public static Suggestions merge(Collection<Suggestions> all) {
        final Map<String, Suggestion> unique = new LinkedHashMap<>();
        for (Suggestions suggestions : all) {
            for (Suggestion suggestion : suggestions.list) {
                unique.putIfAbsent(suggestion.getText(), suggestion);
            }
        }
        final List<Suggestion> sorted = new ArrayList<>(unique.values());
        sorted.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        return new Suggestions(sorted);
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
