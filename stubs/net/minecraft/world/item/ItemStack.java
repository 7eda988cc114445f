// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.client.Minecraft;

public class ItemStack {
    public ItemStack() { }
    public Component m_41786_() { return null; }
    public boolean m_41788_() { return false; }
}
