// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Camera() { }
    public Vec3 m_90583_() { return null; }
    public float m_90589_() { return 0; }
    public float m_90590_() { return 0; }
}
