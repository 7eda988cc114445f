// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.brigadier;

import net.minecraft.client.Minecraft;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public class CommandDispatcher<S> {
    public CommandDispatcher() { }
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) { return null; }
}
