// Stand-in for the host: the render layers (named). Written from the mod's callers.
package net.minecraft.client.renderer;

public abstract class RenderType {
  private static final RenderType SOLID = new RenderType("solid") { };
  private final String name;

  protected RenderType(String name) { this.name = name; }

  public static RenderType m_110451_() { return SOLID; }

  public String toString() { return name; }
}
