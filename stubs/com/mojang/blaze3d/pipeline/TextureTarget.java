// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.blaze3d.pipeline;

import net.minecraft.client.Minecraft;

public class TextureTarget extends RenderTarget {
    public TextureTarget() { }
    public TextureTarget(int w, int h, boolean depth, boolean onOsx) { }
}
