// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.network.chat;

import net.minecraft.client.Minecraft;

public interface Component {
    static MutableComponent m_237110_(String key, Object... args) { return null; }
    static MutableComponent m_237113_(String text) { return null; }
    static MutableComponent m_237115_(String key) { return null; }
    default String getString() { return null; }
}
