// Stand-in for the host: command suggestion helpers shared by command sources. Written from the mod's callers.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /** getOnlinePlayerNames() */
    Collection<String> m_5982_();

    /** suggest(values, builder): the values starting with the word being typed (ignoring case). */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> values, SuggestionsBuilder builder) {
        final String typed = builder.getRemainingLowerCase();
        for (String value : values) {
            final String lower = value.toLowerCase(Locale.ROOT);
            if (lower.startsWith(typed) || lower.contains(":") && lower.substring(lower.indexOf(':') + 1).startsWith(typed)) {
                builder.suggest(value);
            }
        }
        return builder.buildFuture();
    }
}
