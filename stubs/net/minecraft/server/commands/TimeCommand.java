// Stand-in for the host: vanilla /time set|add|query (setTime/addTime are mixin targets by these names). Written from the mod's callers.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class TimeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        final LiteralArgumentBuilder<CommandSourceStack> set = Commands.m_82127_("set");
        final String[] names = {"day", "noon", "night", "midnight"};
        final int[] ticks = {1000, 6000, 13000, 18000};
        for (int i = 0; i < names.length; i++) {
            final int time = ticks[i];
            set.then(Commands.m_82127_(names[i]).executes(context -> setTime(context.getSource(), time)));
        }
        // Only a plain tick count is taken here, unlike vanilla, whose time argument also accepts
        // d, s and t unit suffixes; the same holds for time add.
        set.then(Commands.m_82129_("time", IntegerArgumentType.integer(0))
                .executes(context -> setTime(context.getSource(), IntegerArgumentType.getInteger(context, "time"))));
        dispatcher.register(Commands.m_82127_("time").requires(source -> source.m_6761_(2))
                .then(set)
                .then(Commands.m_82127_("add").then(Commands.m_82129_("time", IntegerArgumentType.integer(0))
                        .executes(context -> addTime(context.getSource(), IntegerArgumentType.getInteger(context, "time")))))
                .then(Commands.m_82127_("query")
                        .then(Commands.m_82127_("daytime").executes(context -> queryTime(context.getSource(),
                                getDayTime(context.getSource().m_81372_()))))
                        .then(Commands.m_82127_("gametime").executes(context -> queryTime(context.getSource(),
                                (int) (context.getSource().m_81372_().m_46467_() % Integer.MAX_VALUE))))
                        .then(Commands.m_82127_("day").executes(context -> queryTime(context.getSource(),
                                (int) (context.getSource().m_81372_().m_46468_() / 24000L % Integer.MAX_VALUE))))));
    }

    private static int getDayTime(ServerLevel level) {
        return (int) (level.m_46468_() % 24000L);
    }

    private static int queryTime(CommandSourceStack source, int time) {
        source.m_288197_(() -> Component.m_237113_("The time is " + time), false);
        return time;
    }

    public static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.m_81377_().m_129785_()) {
            level.m_8615_(time);
        }
        // The feedback is literal English in this stub, where vanilla sends the translatable
        // commands.time.set message.
        source.m_288197_(() -> Component.m_237113_("Set the time to " + time), true);
        return getDayTime(source.m_81372_());
    }

    public static int addTime(CommandSourceStack source, int amount) {
        for (ServerLevel level : source.m_81377_().m_129785_()) {
            level.m_8615_(level.m_46468_() + amount);
        }
        final int time = getDayTime(source.m_81372_());
        source.m_288197_(() -> Component.m_237113_("Set the time to " + time), true);
        return time;
    }
}
