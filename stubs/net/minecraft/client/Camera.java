// Stand-in for the host: the client camera (position and rotation, set from the viewed entity). Written from the mod's callers.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
  private Vec3 position = new Vec3(0, 0, 0);
  private float xRot;
  private float yRot;
  private Entity entity;

  public Camera() { }

  public void setup(Entity entity, float eyeHeight) {
    this.entity = entity;
    setPosition(new Vec3(entity.m_20185_(), entity.m_20186_() + eyeHeight, entity.m_20189_()), entity.m_146908_(), entity.m_146909_());
  }

  public void setPosition(Vec3 position, float yRot, float xRot) {
    this.position = position;
    this.yRot = yRot;
    this.xRot = xRot;
  }

  public Vec3 m_90583_() { return position; }

  public float m_90589_() { return xRot; }

  public float m_90590_() { return yRot; }
}
