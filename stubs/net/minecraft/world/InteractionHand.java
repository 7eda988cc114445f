// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world;

import net.minecraft.client.Minecraft;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND;
}
