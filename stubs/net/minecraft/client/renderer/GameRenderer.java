// Stand-in for the host: the game renderer (camera holder, shader lookup). Written from the mod's callers.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
  private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
  private final Camera camera = new Camera();

  public GameRenderer() { }

  public Camera m_109153_() { return camera; }

  public static ShaderInstance m_172811_() { return POSITION_COLOR; }
}
