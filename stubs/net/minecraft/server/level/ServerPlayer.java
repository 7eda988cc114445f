// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;

public class ServerPlayer extends Player {
    public ServerPlayer() { }
    public MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public ServerPlayerGameMode f_8941_;
    public ServerLevel m_284548_() { return null; }
    public boolean m_143403_(GameType mode) { return false; }
    public BlockPos m_8961_() { return null; }
    public float m_8962_() { return 0; }
    public ResourceKey<Level> m_8963_() { return null; }
    public boolean m_8964_() { return false; }
    public void m_9158_(ResourceKey<Level> dim, BlockPos pos, float angle, boolean forced, boolean sendMessage) { }
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) { }
}
