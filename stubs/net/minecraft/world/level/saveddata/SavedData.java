// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.client.Minecraft;

public abstract class SavedData {
    public SavedData() { }
    public void m_77762_() { }
    public CompoundTag m_7176_(CompoundTag tag) { return null; }
}
