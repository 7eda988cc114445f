// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;

public class ServerGamePacketListenerImpl {
    public ServerGamePacketListenerImpl() { }
    public void m_9953_() { }
}
