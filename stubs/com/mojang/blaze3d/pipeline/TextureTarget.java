// Stand-in for the host: blaze3d's off-screen texture target (no GL). Written from the mod's callers.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
  public TextureTarget(int w, int h, boolean depth, boolean onOsx) {
    super(depth);
    m_83941_(w, h, onOsx);
  }
}
