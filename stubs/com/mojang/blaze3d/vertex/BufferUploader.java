// Stand-in for the host: blaze3d's buffer upload (counts draws, no GL). Written from the mod's callers.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
  public static int draws;
  public static BufferBuilder.RenderedBuffer last;

  public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    draws++;
    last = buffer;
  }
}
