// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.brigadier.tree;

import net.minecraft.client.Minecraft;

public class LiteralCommandNode<S> {
    public LiteralCommandNode() { }
}
