// Stand-in for the host: a GUI button with its builder. Written from the mod's callers.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
  protected final Button.OnPress onPress;

  protected Button(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
    super(x, y, width, height, message);
    this.onPress = onPress;
  }

  public static Button.Builder m_253074_(Component message, Button.OnPress onPress) {
    return new Builder(message, onPress);
  }

  /**
   * Skips the callback when inactive or hidden, whereas Minecraft's button calls it
   * unconditionally and checks those flags in click handling.
   */
  public void onPress() {
    if (active && visible) onPress.m_93750_(this);
  }

  public static class Builder {
    private final Component message;
    private final Button.OnPress onPress;
    private int x;
    private int y;
    private int width = 150;
    private int height = 20;

    public Builder(Component message, Button.OnPress onPress) {
      this.message = message;
      this.onPress = onPress;
    }

    public Button.Builder m_252987_(int x, int y, int w, int h) {
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
      return this;
    }

    public Button m_253136_() { return new Button(x, y, width, height, message, onPress); }
  }

  public interface OnPress {
    void m_93750_(Button button);
  }
}
