// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;

public class Window {
    public Window() { }
    public int m_85441_() { return 0; }
    public int m_85442_() { return 0; }
    public void updateDisplay() { }
}
