// Stand-in for the host: blaze3d's image (an ARGB pixel array written as PNG). Written from the mod's callers.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
  private final int width;
  private final int height;
  private int[] pixels;

  public NativeImage(int width, int height) {
    // Sizes below 1 are raised to 1 in this stub, whereas blaze3d's NativeImage throws for a
    // non-positive size.
    this.width = Math.max(1, width);
    this.height = Math.max(1, height);
    this.pixels = new int[this.width * this.height];
  }

  public void m_85066_(Path path) throws IOException {
    if (pixels == null) throw new IOException("image closed");
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    image.setRGB(0, 0, width, height, pixels, 0, width);
    if (path.getParent() != null) Files.createDirectories(path.getParent());
    ImageIO.write(image, "png", path.toFile());
  }

  public void close() { pixels = null; }
}
