// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.network.protocol.game;

import net.minecraft.client.Minecraft;

public class ClientboundSetTimePacket {
    public ClientboundSetTimePacket() { }
    public long m_133358_() { return 0; }
}
