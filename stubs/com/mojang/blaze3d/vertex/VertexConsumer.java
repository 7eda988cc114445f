// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import net.minecraft.client.Minecraft;

public interface VertexConsumer {
    default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) { return null; }
    default VertexConsumer m_6122_(int r, int g, int b, int a) { return null; }
    default void m_5752_() { }
}
