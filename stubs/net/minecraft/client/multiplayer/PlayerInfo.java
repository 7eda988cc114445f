// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.Minecraft;

public class PlayerInfo {
    public PlayerInfo() { }
    public String m_105336_() { return null; }
    public ResourceLocation m_105337_() { return null; }
}
