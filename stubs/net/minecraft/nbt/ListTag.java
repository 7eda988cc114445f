// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.nbt;

import net.minecraft.client.Minecraft;

public class ListTag implements Tag {
    public ListTag() { }
    public ListTag m_6426_() { return null; }
    public CompoundTag m_128728_(int i) { return null; }
    public boolean add(Tag t) { return false; }
    public int size() { return 0; }
}
