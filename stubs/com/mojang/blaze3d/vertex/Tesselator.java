// Stand-in for the host: blaze3d's shared tesselator. Written from the mod's callers.
package com.mojang.blaze3d.vertex;

public class Tesselator {
  private static final Tesselator INSTANCE = new Tesselator();
  private final BufferBuilder builder = new BufferBuilder();

  public Tesselator() { }

  public static Tesselator m_85913_() { return INSTANCE; }

  public BufferBuilder m_85915_() { return builder; }
}
