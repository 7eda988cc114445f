// Stand-in for the host: a GUI widget (position, size, label). Written from the mod's callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Holds only position, size, label and flags; unlike Minecraft's widget it has no drawing, focus
 * or mouse and key handling.
 */
public abstract class AbstractWidget implements GuiEventListener {
  private int x;
  private int y;
  protected int width;
  protected int height;
  private Component message;
  public boolean active = true;
  public boolean visible = true;

  public AbstractWidget(int x, int y, int width, int height, Component message) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.message = message;
  }

  public int m_252754_() { return x; }

  public int m_252907_() { return y; }

  public int m_5711_() { return width; }

  public int m_93694_() { return height; }

  public void m_93674_(int w) { this.width = w; }

  public Component m_6035_() { return message; }

  public String label() { return message == null ? "" : message.getString(); }

  public String toString() {
    return getClass().getSimpleName() + "[" + label() + " @" + x + "," + y + " " + width + "x" + height + "]";
  }
}
