// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.brigadier.arguments;

import net.minecraft.client.Minecraft;
import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    public StringArgumentType() { }
    public static StringArgumentType word() { return null; }
    public static String getString(CommandContext<?> ctx, String name) { return null; }
}
