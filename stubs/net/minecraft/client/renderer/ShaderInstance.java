// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class ShaderInstance {
    public ShaderInstance() { }
}
