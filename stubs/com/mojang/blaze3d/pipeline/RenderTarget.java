// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.blaze3d.pipeline;

import net.minecraft.client.Minecraft;

public class RenderTarget {
    public RenderTarget() { }
    public int f_83915_;
    public int f_83916_;
    public boolean f_83919_;
    public int f_83920_;
    public int m_83975_() { return 0; }
    public int m_83980_() { return 0; }
    public void m_83930_() { }
    public void m_83931_(float r, float g, float b, float a) { }
    public void m_83936_(int mode) { }
    public void m_83941_(int w, int h, boolean onOsx) { }
}
