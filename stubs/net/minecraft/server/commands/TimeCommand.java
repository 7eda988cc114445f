// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.server.commands;

import net.minecraft.client.Minecraft;

public class TimeCommand {
    public TimeCommand() { }
}
