// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.brigadier.arguments;

import net.minecraft.client.Minecraft;
import com.mojang.brigadier.context.CommandContext;

public class FloatArgumentType implements ArgumentType<Float> {
    public FloatArgumentType() { }
    public static FloatArgumentType floatArg(float min, float max) { return null; }
    public static float getFloat(CommandContext<?> ctx, String name) { return 0; }
}
