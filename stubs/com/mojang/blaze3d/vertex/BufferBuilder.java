// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.Minecraft;

public class BufferBuilder implements VertexConsumer {
    public BufferBuilder() { }
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { }
    public BufferBuilder.RenderedBuffer m_231175_() { return null; }
    public static class RenderedBuffer {
        public RenderedBuffer() { }
    }
}
