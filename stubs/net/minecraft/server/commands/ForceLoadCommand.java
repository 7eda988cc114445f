// Stand-in for the host: vanilla /forceload add|remove <x> <z> in the source's level (the chunk holds a forced ticket).
// Written from the mod's callers.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * Registers /forceload add and remove for the one chunk holding block x, z in the source's level;
 * x and z are plain integers, so the game's relative ~ coordinates, ranges, query and remove all
 * are not accepted.
 */
public class ForceLoadCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("forceload").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("add").then(Commands.m_82129_("x", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                .executes(context -> change(context.getSource(), IntegerArgumentType.getInteger(context, "x"),
                                        IntegerArgumentType.getInteger(context, "z"), true)))))
                .then(Commands.m_82127_("remove").then(Commands.m_82129_("x", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                .executes(context -> change(context.getSource(), IntegerArgumentType.getInteger(context, "x"),
                                        IntegerArgumentType.getInteger(context, "z"), false))))));
    }

    private static int change(CommandSourceStack source, int x, int z, boolean add) throws CommandSyntaxException {
        final ServerLevel level = source.m_81372_();
        final int cx = x >> 4;
        final int cz = z >> 4;
        if (!level.m_7726_().updateChunkForced(cx, cz, add)) {
            throw new CommandSyntaxException(add ? "No chunks were marked for force loading" : "No chunks were removed from force loading");
        }
        final String chunk = "[" + cx + ", " + cz + "] in " + level.m_46472_().m_135782_();
        source.m_288197_(() -> Component.m_237113_((add ? "Marked chunk " : "Unmarked chunk ") + chunk
                + (add ? " to be force loaded" : " for force loading")), true);
        return 1;
    }
}
