// Stand-in for the host: blaze3d's vertex format (a name). Written from the mod's callers.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
  private final String name;

  public VertexFormat(String name) { this.name = name; }

  public String toString() { return name; }

  public enum Mode {
    LINES, LINE_STRIP, DEBUG_LINES, DEBUG_LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS;
  }
}
