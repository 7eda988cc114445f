// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public class ServerLifecycleEvent extends Event {
    public ServerLifecycleEvent() { }
    public MinecraftServer getServer() { return null; }
}
