// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.brigadier.exceptions;

import net.minecraft.client.Minecraft;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException() { }
}
