// Stand-in for the host: vanilla /tp and /teleport to a position, for the source or a player, in the source's level. Written from the mod's callers.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        for (String name : new String[] {"teleport", "tp"}) {
            dispatcher.register(Commands.m_82127_(name).requires(source -> source.m_6761_(2))
                    .then(Commands.m_82129_("location", Vec3Argument.vec3()).executes(context -> teleport(context.getSource(),
                            context.getSource().m_81375_(), Vec3Argument.getVec3(context, "location"))))
                    .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                            .then(Commands.m_82129_("location", Vec3Argument.vec3()).executes(context -> teleport(context.getSource(),
                                    EntityArgument.m_91474_(context, "target"), Vec3Argument.getVec3(context, "location"))))));
        }
    }

    /** Moves the player to the position in the source's level (teleportTo fires the travel events on a level change). */
    private static int teleport(CommandSourceStack source, ServerPlayer player, Vec3 to) throws CommandSyntaxException {
        player.m_8999_(source.m_81372_(), to.f_82479_, to.f_82480_, to.f_82481_, player.m_146908_(), player.m_146909_());
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f",
                player.m_36316_().getName(), to.f_82479_, to.f_82480_, to.f_82481_)), true);
        return 1;
    }
}
