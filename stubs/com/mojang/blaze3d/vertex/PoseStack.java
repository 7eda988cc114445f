// Stand-in for the host: blaze3d's matrix stack (joml matrices). Written from the mod's callers.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
  private final Deque<Pose> poses = new ArrayDeque<>();

  public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }

  public void m_85836_() {
    Pose last = poses.getLast();
    poses.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
  }

  public void m_85849_() {
    // Popping the only pose throws here; Minecraft's PoseStack removes it unchecked, leaving the
    // stack empty.
    if (poses.size() <= 1) throw new IllegalStateException("Pose stack is empty");
    poses.removeLast();
  }

  public void m_85837_(double x, double y, double z) {
    poses.getLast().pose.translate((float) x, (float) y, (float) z);
  }

  public PoseStack.Pose m_85850_() { return poses.getLast(); }

  public static class Pose {
    final Matrix4f pose;
    final Matrix3f normal;

    Pose(Matrix4f pose, Matrix3f normal) {
      this.pose = pose;
      this.normal = normal;
    }

    public Matrix4f m_252922_() { return pose; }
  }
}
