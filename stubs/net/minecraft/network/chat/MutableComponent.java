// Stand-in for the host: chat text with appended siblings (plain text; styles are not kept). Written from the mod's callers.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.minecraft.locale.Language;

/**
 * Holds either literal text or a translation key with its arguments, plus siblings; equality
 * compares only these, whereas the game's class also compares style, which this stub does not
 * keep.
 */
public class MutableComponent implements Component {
    private static final Object[] NO_ARGS = new Object[0];
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? NO_ARGS : args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(String.valueOf(text), null, NO_ARGS);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    @Override
    public String getString() {
        final StringBuilder out = new StringBuilder(key == null ? text : Language.getInstance().format(key, args));
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && Objects.equals(text, other.text) && Objects.equals(key, other.key)
                && Arrays.equals(args, other.args) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
