// Stand-in for the host: who runs a command (player or console), where, with which permission, and where its replies go. Written from the mod's callers.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;

    /** output receives every reply (success and failure) as it is sent. */
    public CommandSourceStack(Consumer<Component> output, Vec3 position, ServerLevel level, int permissionLevel,
            String textName, MinecraftServer server, Entity entity) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    /** A player's source at the player's level and position; replies reach the player as chat (displayClientMessage). */
    public static CommandSourceStack forPlayer(ServerPlayer player, int permissionLevel) {
        return forPlayer(player, permissionLevel, message -> player.m_5661_(message, false));
    }

    public static CommandSourceStack forPlayer(ServerPlayer player, int permissionLevel, Consumer<Component> output) {
        final ServerLevel level = player.m_284548_();
        final MinecraftServer server = player.f_8924_ != null || level == null ? player.f_8924_ : level.m_7654_();
        return new CommandSourceStack(output, player.m_20182_(), level, permissionLevel, player.m_36316_().getName(),
                server, player);
    }

    /** The same source in another level (execute in): same position, permission, name, entity and output. */
    public CommandSourceStack withLevel(ServerLevel level) {
        return new CommandSourceStack(output, position, level, permissionLevel, textName, server, entity);
    }

    /** The same source run as that player (execute as): same level, position, permission and output. */
    public CommandSourceStack withEntity(ServerPlayer player) {
        return new CommandSourceStack(output, position, level, permissionLevel, player.m_36316_().getName(), server, player);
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

    /** getPosition() */
    public Vec3 m_81371_() {
        return position != null ? position : new Vec3(0, 0, 0);
    }

    /** getServer() */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** hasPermission(level) */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** sendFailure(message) */
    public void m_81352_(Component message) {
        output.accept(message);
    }

    /** sendSuccess(message, broadcastToAdmins): the stand-in has no other admins, so only the source gets it. */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        output.accept(message.get());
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
