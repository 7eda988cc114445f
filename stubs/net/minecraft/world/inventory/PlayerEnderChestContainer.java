// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.inventory;

import net.minecraft.nbt.ListTag;
import net.minecraft.client.Minecraft;

public class PlayerEnderChestContainer {
    public PlayerEnderChestContainer() { }
    public ListTag m_7927_() { return null; }
    public void m_7797_(ListTag tag) { }
    public void m_6211_() { }
}
