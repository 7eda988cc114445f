// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.brigadier.arguments;

import net.minecraft.client.Minecraft;
import com.mojang.brigadier.context.CommandContext;

public class DoubleArgumentType implements ArgumentType<Double> {
    public DoubleArgumentType() { }
    public static DoubleArgumentType doubleArg() { return null; }
    public static DoubleArgumentType doubleArg(double min) { return null; }
    public static double getDouble(CommandContext<?> ctx, String name) { return 0; }
}
