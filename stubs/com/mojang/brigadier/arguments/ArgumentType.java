// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.brigadier.arguments;

import net.minecraft.client.Minecraft;

public interface ArgumentType<T> {
}
