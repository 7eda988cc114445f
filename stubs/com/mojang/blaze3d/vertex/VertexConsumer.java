// Stand-in for the host: blaze3d's vertex sink. Written from the mod's callers.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public interface VertexConsumer {
  VertexConsumer vertex(double x, double y, double z);

  VertexConsumer m_6122_(int r, int g, int b, int a);

  void m_5752_();

  default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) {
    Vector4f v = m.transform(new Vector4f(x, y, z, 1.0F));
    return vertex(v.x(), v.y(), v.z());
  }
}
