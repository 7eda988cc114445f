// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.core.BlockPos;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.client.Minecraft;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.arguments.ArgumentType;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public BlockPosArgument() { }
    public static BlockPosArgument m_118239_() { return null; }
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException { return null; }
}
