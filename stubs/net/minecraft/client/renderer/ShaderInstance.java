// Stand-in for the host: a shader program (a name, no GL). Written from the mod's callers.
package net.minecraft.client.renderer;

public class ShaderInstance {
  private final String name;

  public ShaderInstance(String name) { this.name = name; }
}
