// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.client.Minecraft;

public class Button extends AbstractWidget {
    public Button() { }
    public static Button.Builder m_253074_(Component message, Button.OnPress onPress) { return null; }
    public static class Builder {
        public Builder() { }
        public Button.Builder m_252987_(int x, int y, int w, int h) { return null; }
        public Button m_253136_() { return null; }
    }
    public interface OnPress {
        void m_93750_(Button button);
    }
}
