// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.brigadier;

import net.minecraft.client.Minecraft;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.context.CommandContext;

public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
