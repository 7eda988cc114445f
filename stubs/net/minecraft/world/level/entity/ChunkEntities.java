// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.entity;

import net.minecraft.client.Minecraft;

public class ChunkEntities<T> {
    public ChunkEntities() { }
}
