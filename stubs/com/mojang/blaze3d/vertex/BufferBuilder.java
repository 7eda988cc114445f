// Stand-in for the host: blaze3d's vertex buffer builder (collects vertices in memory). Written from the mod's callers.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
  private final List<double[]> vertices = new ArrayList<>();
  private final double[] current = new double[7];
  private VertexFormat.Mode mode;
  private VertexFormat format;
  private boolean building;

  public BufferBuilder() { }

  public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
    if (building) throw new IllegalStateException("Already building!");
    building = true;
    this.mode = mode;
    this.format = format;
    vertices.clear();
  }

  public VertexConsumer vertex(double x, double y, double z) {
    current[0] = x;
    current[1] = y;
    current[2] = z;
    return this;
  }

  public VertexConsumer m_6122_(int r, int g, int b, int a) {
    current[3] = r;
    current[4] = g;
    current[5] = b;
    current[6] = a;
    return this;
  }

  /**
   * Stores a copy of the last position and colour whatever the format, whereas blaze3d writes
   * bytes laid out by the vertex format.
   */
  public void m_5752_() { vertices.add(current.clone()); }

  public BufferBuilder.RenderedBuffer m_231175_() {
    if (!building) throw new IllegalStateException("Not building!");
    building = false;
    return new RenderedBuffer(mode, format, List.copyOf(vertices));
  }

  public static class RenderedBuffer {
    public final VertexFormat.Mode mode;
    public final VertexFormat format;
    public final List<double[]> vertices;

    public RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<double[]> vertices) {
      this.mode = mode;
      this.format = format;
      this.vertices = vertices;
    }
  }
}
