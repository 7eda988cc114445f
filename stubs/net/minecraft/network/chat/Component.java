// Stand-in for the host: chat text (literal or translatable through net.minecraft.locale.Language). Written from the mod's callers.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    /** translatable(key, args) */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    /** literal(text) */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** translatable(key) */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key);
    }

    /** The text of this component and its siblings, translation keys resolved. */
    @Override
    String getString();
}
