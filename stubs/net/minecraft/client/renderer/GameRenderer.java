// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    public GameRenderer() { }
    public Camera m_109153_() { return null; }
    public static ShaderInstance m_172811_() { return null; }
}
