// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.nbt;

import net.minecraft.client.Minecraft;

public interface Tag {
    int TAG_COMPOUND = 0;
}
