// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.blaze3d.platform;

import java.io.*;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;

public class NativeImage implements AutoCloseable {
    public NativeImage() { }
    public void m_85066_(Path path) throws IOException { }
    public void close() { }
}
