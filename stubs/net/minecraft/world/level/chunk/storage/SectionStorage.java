// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.chunk.storage;

import net.minecraft.client.Minecraft;

public class SectionStorage<R> {
    public SectionStorage() { }
}
