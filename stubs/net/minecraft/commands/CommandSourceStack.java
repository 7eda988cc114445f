// Stand-in for the host: who runs a command (player or console), where, with which permission, and where its replies go. Written from the mod's callers.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final float yRot;
    private final float xRot;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack() {
        this(message -> { }, null, 0F, 0F, null, 0, "Server", null, null);
    }

    public CommandSourceStack(Consumer<Component> output, Vec3 position, float yRot, float xRot, ServerLevel level,
            int permissionLevel, String textName, MinecraftServer server, Entity entity) {
        this.output = output;
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    /** A player's source; replies reach the player as chat (displayClientMessage). */
    public static CommandSourceStack forPlayer(ServerPlayer player, int permissionLevel) {
        return forPlayer(player, permissionLevel, message -> player.m_5661_(message, false));
    }

    public static CommandSourceStack forPlayer(ServerPlayer player, int permissionLevel, Consumer<Component> output) {
        return new CommandSourceStack(output, player.m_20182_(), player.m_146908_(), player.m_146909_(),
                player.m_284548_(), permissionLevel, player.m_36316_().getName(), player.f_8924_, player);
    }

    /** The server console (permission 4) in the overworld at its spawn point. */
    public static CommandSourceStack console(MinecraftServer server, Consumer<Component> output) {
        final ServerLevel overworld = server.m_129783_();
        final BlockPos spawn = overworld == null ? null : overworld.m_220360_();
        final Vec3 position = spawn == null ? null : new Vec3(spawn.m_123341_(), spawn.m_123342_(), spawn.m_123343_());
        return new CommandSourceStack(output, position, 0F, 0F, overworld, 4, "Server", server, null);
    }

    /** getLevel() */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getPlayerOrException() */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** getPlayer(): the player, or null for other sources. */
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** getEntity() */
    public Entity m_81373_() {
        return entity;
    }

    /** getPosition() */
    public Vec3 m_81371_() {
        return position != null ? position : new Vec3(0, 0, 0);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** getTextName() */
    public String m_81357_() {
        return textName;
    }

    /** getServer() */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** hasPermission(level) */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    /** sendFailure(message) */
    public void m_81352_(Component message) {
        output.accept(message);
    }

    /** sendSuccess(message, broadcastToAdmins): the stand-in has no other admins, so the source alone gets it. */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        output.accept(message.get());
    }

    /** sendSystemMessage(message) */
    public void m_243053_(Component message) {
        output.accept(message);
    }

    @Override
    public Collection<String> m_5982_() {
        final List<String> names = new ArrayList<>();
        if (server != null && server.m_6846_() != null) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                names.add(player.m_36316_().getName());
            }
        }
        return names;
    }
}
