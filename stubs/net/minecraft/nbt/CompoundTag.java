// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.nbt;

import java.util.*;
import net.minecraft.client.Minecraft;

public class CompoundTag implements Tag {
    public CompoundTag() { }
    public CompoundTag m_6426_() { return null; }
    public UUID m_128342_(String key) { return null; }
    public void m_128347_(String key, double v) { }
    public void m_128350_(String key, float v) { }
    public void m_128356_(String key, long v) { }
    public void m_128359_(String key, String v) { }
    public void m_128362_(String key, UUID v) { }
    public Tag m_128365_(String key, Tag v) { return null; }
    public void m_128379_(String key, boolean v) { }
    public boolean m_128403_(String key) { return false; }
    public void m_128405_(String key, int v) { }
    public ListTag m_128437_(String key, int type) { return null; }
    public boolean m_128441_(String key) { return false; }
    public int m_128451_(String key) { return 0; }
    public long m_128454_(String key) { return 0; }
    public float m_128457_(String key) { return 0; }
    public double m_128459_(String key) { return 0; }
    public String m_128461_(String key) { return null; }
    public CompoundTag m_128469_(String key) { return null; }
    public boolean m_128471_(String key) { return false; }
    public java.util.Set<String> m_128431_() { return null; } // needed by projmod (dream.DreamCapabilityState)
    public Tag m_128423_(String key) { return null; } // needed by projmod
}
