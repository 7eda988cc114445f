// Stand-in for the host: vanilla /op and /deop for a player on this server. Written from the mod's callers.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sets an online player's permission level to a fixed 4 or to 0 and always succeeds, whereas the
 * game uses the server's configured op level and fails when nothing changes.
 */
public class OpCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("op").requires(source -> source.m_6761_(3))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> set(context.getSource(), EntityArgument.m_91474_(context, "target"), 4))));
        dispatcher.register(Commands.m_82127_("deop").requires(source -> source.m_6761_(3))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> set(context.getSource(), EntityArgument.m_91474_(context, "target"), 0))));
    }

    private static int set(CommandSourceStack source, ServerPlayer player, int level) {
        player.setPermissionLevel(level);
        String name = player.m_36316_().getName();
        source.m_288197_(() -> Component.m_237113_(level > 0 ? "Made " + name + " a server operator"
                : "Made " + name + " no longer a server operator"), true);
        return 1;
    }
}
