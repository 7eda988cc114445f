// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.eventbus.api;

import net.minecraft.client.Minecraft;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST;
}
