// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.brigadier.arguments;

import net.minecraft.client.Minecraft;
import com.mojang.brigadier.context.CommandContext;

public class BoolArgumentType implements ArgumentType<Boolean> {
    public BoolArgumentType() { }
    public static BoolArgumentType bool() { return null; }
    public static boolean getBool(CommandContext<?> ctx, String name) { return false; }
}
