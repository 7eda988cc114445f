// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public class Screenshot {
    public Screenshot() { }
    public static NativeImage m_92279_(RenderTarget target) { return null; }
}
