// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.Minecraft;

public class BufferUploader {
    public BufferUploader() { }
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) { }
}
