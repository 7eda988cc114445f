// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.multiplayer;

import java.util.*;
import net.minecraft.client.Minecraft;

public class ClientPacketListener {
    public ClientPacketListener() { }
    public ClientLevel m_105147_() { return null; }
    public PlayerInfo m_104949_(UUID id) { return null; }
}
