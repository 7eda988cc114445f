// Stand-in for the host: a GUI screen (size, widgets). Written from the mod's callers.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Keeps only size, client and widget lists; unlike Minecraft's screen it draws nothing, routes no
 * input and keeps no narration list.
 */
public class Screen {
  protected final Component title;
  protected Minecraft minecraft;
  public int f_96543_;
  public int f_96544_;
  private final List<GuiEventListener> children = new ArrayList<>();
  private final List<Object> renderables = new ArrayList<>();

  protected Screen(Component title) { this.title = title; }

  public final void init(Minecraft minecraft, int width, int height) {
    this.minecraft = minecraft;
    this.f_96543_ = width;
    this.f_96544_ = height;
    clearWidgets();
    init();
  }

  protected void init() { }

  public void tick() { }

  public void removed() { }

  public <T extends GuiEventListener> T addRenderableWidget(T widget) {
    renderables.add(widget);
    return addWidget(widget);
  }

  public <T extends GuiEventListener> T addWidget(T widget) {
    children.add(widget);
    return widget;
  }

  public void removeWidget(GuiEventListener widget) {
    children.remove(widget);
    renderables.remove(widget);
  }

  protected void clearWidgets() {
    children.clear();
    renderables.clear();
  }

  public List<GuiEventListener> children() { return children; }
}
