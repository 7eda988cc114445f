// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.api.distmarker;

import net.minecraft.client.Minecraft;

public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
