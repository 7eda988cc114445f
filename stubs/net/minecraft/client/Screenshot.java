// Stand-in for the host: the screenshot grabber (a blank image of the target's size, no GL readback). Written from the mod's callers.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public class Screenshot {
  public static NativeImage m_92279_(RenderTarget target) { return new NativeImage(target.f_83915_, target.f_83916_); }
}
