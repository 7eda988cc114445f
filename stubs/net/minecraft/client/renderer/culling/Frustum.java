// Stand-in for the host: the view frustum (matrices only). Written from the mod's callers.
package net.minecraft.client.renderer.culling;

import org.joml.Matrix4f;

public class Frustum {
  public final Matrix4f pose;
  public final Matrix4f projection;

  public Frustum(Matrix4f pose, Matrix4f projection) {
    this.pose = pose;
    this.projection = projection;
  }
}
