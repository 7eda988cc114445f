// Stand-in for the host: the server's command dispatcher and how a typed command is run. Written from the mod's callers.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.ExecuteCommand;
import net.minecraft.server.commands.ForceLoadCommand;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.commands.OpCommand;
import net.minecraft.server.commands.TeleportCommand;
import net.minecraft.server.commands.TimeCommand;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Registers the vanilla commands the stand-in has; mods add theirs through RegisterCommandsEvent. */
    public Commands() {
        TimeCommand.register(dispatcher);
        TeleportCommand.register(dispatcher);
        ExecuteCommand.register(dispatcher);
        SummonCommand.register(dispatcher);
        OpCommand.register(dispatcher);
        ForceLoadCommand.register(dispatcher);
    }

    /** literal(name) */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument(name, type) */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher() */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    public int performCommand(CommandSourceStack source, String command) {
        return performCommand(dispatcher, source, command);
    }

    /**
     * Runs a command line (a leading '/' is dropped). A syntax error is sent to the source as its message and a
     * second line showing where it happened; an unexpected error is sent as a failure too. Returns the result, 0
     * on failure.
     */
    public static int performCommand(CommandDispatcher<CommandSourceStack> dispatcher, CommandSourceStack source,
            String command) {
        final String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(e.getRawMessage() instanceof Component component ? component
                    : Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                final int cursor = Math.min(e.getInput().length(), e.getCursor());
                source.m_81352_(Component.m_237113_((cursor > 10 ? "..." : "")
                        + e.getInput().substring(Math.max(0, cursor - 10), cursor) + e.getInput().substring(cursor) + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            System.err.println("[standin] command '" + line + "' failed:");
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }
}
