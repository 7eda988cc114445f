// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.entity;

import net.minecraft.client.Minecraft;

public class EntityDimensions {
    public EntityDimensions() { }
    public static EntityDimensions m_20398_(float w, float h) { return null; }
}
