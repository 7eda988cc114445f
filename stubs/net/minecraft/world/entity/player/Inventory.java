// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.ListTag;
import net.minecraft.client.Minecraft;

public class Inventory {
    public Inventory() { }
    public int f_35977_;
    public ListTag m_36026_(ListTag tag) { return null; }
    public void m_36035_(ListTag tag) { }
    public void m_6211_() { }
}
