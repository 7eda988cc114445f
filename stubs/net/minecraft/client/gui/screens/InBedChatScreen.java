// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;

public class InBedChatScreen extends Screen {
    public InBedChatScreen() { }
}
