// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import net.minecraft.world.entity.Pose;
import net.minecraft.client.Minecraft;

public class PoseStack {
    public PoseStack() { }
    public void m_85836_() { }
    public void m_85849_() { }
    public void m_85837_(double x, double y, double z) { }
    public PoseStack.Pose m_85850_() { return null; }
    public static class Pose {
        public Pose() { }
        public Matrix4f m_252922_() { return null; }
    }
}
