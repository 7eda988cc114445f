// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;

public abstract class AbstractWidget implements GuiEventListener {
    public AbstractWidget() { }
    public int m_252754_() { return 0; }
    public int m_252907_() { return 0; }
    public int m_5711_() { return 0; }
    public int m_93694_() { return 0; }
    public void m_93674_(int w) { }
    public Component m_6035_() { return null; }
}
