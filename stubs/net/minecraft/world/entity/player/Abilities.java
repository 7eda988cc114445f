// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.client.Minecraft;

public class Abilities {
    public Abilities() { }
    public void m_35945_(CompoundTag tag) { }
    public void m_35950_(CompoundTag tag) { }
}
