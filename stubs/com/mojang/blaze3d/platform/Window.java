// Stand-in for the host: blaze3d's game window (a headless size and frame counter). Written from the mod's callers.
package com.mojang.blaze3d.platform;

public class Window {
  private int width;
  private int height;
  private long frames;

  public Window() { this(854, 480); }

  public Window(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int m_85441_() { return width; }

  public int m_85442_() { return height; }

  public int getGuiScaledWidth() { return width / 2; }

  public int getGuiScaledHeight() { return height / 2; }

  public void updateDisplay() { frames++; }
}
