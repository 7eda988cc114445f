// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.client.Minecraft;

public class FoodData {
    public FoodData() { }
    public void m_38719_(CompoundTag tag) { }
    public void m_38715_(CompoundTag tag) { }
    public void m_38705_(int food) { }
    public void m_38717_(float saturation) { }
    public void m_150378_(float exhaustion) { }
}
