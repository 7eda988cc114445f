// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.event.server;

import net.minecraft.client.Minecraft;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent() { }
}
