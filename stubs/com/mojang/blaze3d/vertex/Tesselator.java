// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.Minecraft;

public class Tesselator {
    public Tesselator() { }
    public static Tesselator m_85913_() { return null; }
    public BufferBuilder m_85915_() { return null; }
}
