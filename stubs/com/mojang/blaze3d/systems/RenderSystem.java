// Stand-in for the host: blaze3d's render state (recorded in fields, no GL). Written from the mod's callers.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
  private static Thread renderThread;
  public static boolean blend;
  public static boolean cull = true;
  public static boolean depthTest;
  public static boolean depthMask = true;
  private static final float[] FOG_COLOR = {0, 0, 0, 1};
  private static Supplier<ShaderInstance> shader;

  public static void assertOnRenderThread() {
    if (!isOnRenderThread()) throw new IllegalStateException("Rendersystem called from wrong thread");
  }

  public static boolean isOnRenderThread() {
    // With no render thread recorded, every thread passes here; blaze3d compares the current
    // thread with the one recorded at initialisation.
    return renderThread == null || Thread.currentThread() == renderThread;
  }

  public static void defaultBlendFunc() { }

  public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) { }

  public static void depthMask(boolean b) { depthMask = b; }

  public static void enableBlend() { blend = true; }

  public static void disableBlend() { blend = false; }

  public static void enableCull() { cull = true; }

  public static void disableCull() { cull = false; }

  public static void enableDepthTest() { depthTest = true; }

  public static void disableDepthTest() { depthTest = false; }

  public static float[] getShaderFogColor() { return FOG_COLOR; }

  public static void setShader(Supplier<ShaderInstance> s) { shader = s; }
}
