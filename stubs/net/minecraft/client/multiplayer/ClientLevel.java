// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;

public class ClientLevel extends Level {
    public ClientLevel() { }
    public ClientChunkCache m_7726_() { return null; }
    public void m_104746_(long time) { }
    public void m_104637_(long time) { }
}
