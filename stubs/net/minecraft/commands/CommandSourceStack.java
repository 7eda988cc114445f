// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.commands;

import java.util.function.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.client.Minecraft;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandSourceStack implements SharedSuggestionProvider {
    public CommandSourceStack() { }
    public ServerLevel m_81372_() { return null; }
    public ServerPlayer m_81375_() throws CommandSyntaxException { return null; }
    public MinecraftServer m_81377_() { return null; }
    public boolean m_6761_(int level) { return false; }
    public void m_81352_(Component message) { }
    public void m_288197_(Supplier<Component> message, boolean broadcast) { }
}
