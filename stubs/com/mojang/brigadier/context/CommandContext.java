// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.brigadier.context;

import net.minecraft.client.Minecraft;

public class CommandContext<S> {
    public CommandContext() { }
    public S getSource() { return null; }
    public <V> V getArgument(String name, Class<V> clazz) { return null; }
}
