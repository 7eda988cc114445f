// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.client.Minecraft;

public class LevelRenderer {
    public LevelRenderer() { }
    public String m_109820_() { return null; }
    public int m_109821_() { return 0; }
    public void m_109826_() { }
    public boolean m_202430_(BlockPos pos) { return false; }
}
