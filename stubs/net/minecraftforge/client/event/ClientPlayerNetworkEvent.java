// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    public ClientPlayerNetworkEvent() { }
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut() { }
    }
}
