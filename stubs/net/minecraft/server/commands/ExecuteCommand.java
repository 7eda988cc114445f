// Stand-in for the host: vanilla /execute in <dimension> | as <player> ... run <command> (the rest is dispatched again with the changed source). Written from the mod's callers.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/**
 * Registers /execute with in, as and run, where in and as send the rest of the line back through
 * the dispatcher as a new execute command with the changed source; unlike the game, as accepts one
 * player only and the rest runs once, not once per matched entity.
 */
public class ExecuteCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("execute").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("in").then(Commands.m_82129_("dimension", ResourceLocationArgument.id())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(levelIds(context.getSource()), builder))
                        .then(Commands.m_82129_("rest", StringArgumentType.greedyString()).executes(context -> dispatcher.execute(
                                "execute " + StringArgumentType.getString(context, "rest"), context.getSource().withLevel(
                                        level(context.getSource(), ResourceLocationArgument.getId(context, "dimension"))))))))
                .then(Commands.m_82127_("as").then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("rest", StringArgumentType.greedyString()).executes(context -> dispatcher.execute(
                                "execute " + StringArgumentType.getString(context, "rest"),
                                context.getSource().withEntity(EntityArgument.m_91474_(context, "target")))))))
                .then(Commands.m_82127_("run").then(Commands.m_82129_("command", StringArgumentType.greedyString())
                        .executes(context -> dispatcher.execute(StringArgumentType.getString(context, "command"), context.getSource())))));
    }

    private static List<String> levelIds(CommandSourceStack source) {
        final List<String> ids = new ArrayList<>();
        for (ServerLevel level : source.m_81377_().m_129785_()) {
            ids.add(level.m_46472_().m_135782_().toString());
        }
        return ids;
    }

    /** getDimension: the loaded level with that id. */
    private static ServerLevel level(CommandSourceStack source, ResourceLocation id) throws CommandSyntaxException {
        for (ServerLevel level : source.m_81377_().m_129785_()) {
            if (level.m_46472_().m_135782_().equals(id)) {
                return level;
            }
        }
        throw new CommandSyntaxException("Unknown dimension '" + id + "'");
    }
}
