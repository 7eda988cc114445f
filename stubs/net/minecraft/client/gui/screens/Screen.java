// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;

public class Screen {
    public Screen() { }
    public int f_96543_;
    public int f_96544_;
}
