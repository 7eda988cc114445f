// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.Minecraft;

public class FriendlyByteBuf {
    public FriendlyByteBuf() { }
    public FriendlyByteBuf m_130068_(Enum<?> v) { return null; }
    public <T extends Enum<T>> T m_130066_(Class<T> c) { return null; }
    public FriendlyByteBuf m_130085_(ResourceLocation v) { return null; }
    public ResourceLocation m_130281_() { return null; }
    public FriendlyByteBuf m_130130_(int v) { return null; }
    public int m_130242_() { return 0; }
    public boolean readBoolean() { return false; }
    public double readDouble() { return 0; }
    public long readLong() { return 0; }
    public FriendlyByteBuf writeBoolean(boolean v) { return null; }
    public FriendlyByteBuf writeDouble(double v) { return null; }
    public FriendlyByteBuf writeLong(long v) { return null; }
}
