// Stand-in for the host: blaze3d's render target (sizes and ids only, no GL). Written from the mod's callers.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
  private static int nextId = 1;
  public int f_83915_;
  public int f_83916_;
  public boolean f_83919_;
  public int f_83920_ = -1;
  private int colorTexture = -1;
  private int depthTexture = -1;
  public final float[] clearColor = {1, 1, 1, 0};

  public RenderTarget(boolean useDepth) { this.f_83919_ = useDepth; }

  public int m_83975_() { return colorTexture; }

  public int m_83980_() { return depthTexture; }

  public void m_83930_() {
    f_83920_ = -1;
    colorTexture = -1;
    depthTexture = -1;
  }

  public void m_83931_(float r, float g, float b, float a) {
    clearColor[0] = r;
    clearColor[1] = g;
    clearColor[2] = b;
    clearColor[3] = a;
  }

  public void m_83936_(int mode) { }

  /**
   * In this stub, resizing only numbers the buffers from a shared counter; blaze3d's resize
   * creates a GL framebuffer and its textures.
   */
  public void m_83941_(int w, int h, boolean onOsx) {
    m_83930_();
    f_83915_ = w;
    f_83916_ = h;
    synchronized (RenderTarget.class) {
      f_83920_ = nextId++;
      colorTexture = nextId++;
      depthTexture = f_83919_ ? nextId++ : -1;
    }
  }
}
