// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.blaze3d.systems;

import java.util.function.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    public RenderSystem() { }
    public static void assertOnRenderThread() { }
    public static boolean isOnRenderThread() { return false; }
    public static void defaultBlendFunc() { }
    public static void depthMask(boolean b) { }
    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void enableCull() { }
    public static void disableCull() { }
    public static void enableDepthTest() { }
    public static void disableDepthTest() { }
    public static float[] getShaderFogColor() { return null; }
    public static void setShader(Supplier<ShaderInstance> s) { }
}
