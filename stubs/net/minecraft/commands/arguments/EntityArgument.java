// Stand-in for the host: single-player argument (a name, or @s/@p/@r/@a). Written from the mod's callers.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntityArgument implements ArgumentType<Object> {
    public EntityArgument() { }

    /** player() */
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    /** getPlayer(ctx, name) */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, Selector.class).findSinglePlayer(ctx.getSource());
    }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Only the bare selector letter is read here, so a following [ ] argument list is left
            // unparsed, whereas the game parses selector arguments.
            if (reader.canRead() && "sparae".indexOf(reader.peek()) >= 0) {
                return new Selector("@" + reader.read());
            }
            reader.setCursor(start);
            throw reader.error("Unknown selector type '" + reader.getRemaining().split(" ", 2)[0] + "'");
        }
        final String name = reader.readUnquotedString();
        // A UUID fails here as too long, unlike the game, which accepts a UUID in place of a
        // player name.
        if (name.isEmpty() || name.length() > 16) {
            reader.setCursor(start);
            throw reader.error("Invalid name or UUID");
        }
        return new Selector(name);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        final List<String> values = new ArrayList<>(List.of("@s", "@p", "@r", "@a"));
        if (context.getSource() instanceof SharedSuggestionProvider provider) {
            values.addAll(provider.m_5982_());
        }
        return SharedSuggestionProvider.m_82970_(values, builder);
    }

    /** What the argument names; resolved against the online players when the command runs. */
    public static final class Selector {
        private final String text;

        Selector(String text) {
            this.text = text;
        }

        public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
            final List<ServerPlayer> players = source.m_81377_() == null || source.m_81377_().m_6846_() == null
                    ? List.of() : new ArrayList<>(source.m_81377_().m_6846_().m_11314_());
            ServerPlayer found = null;
            switch (text) {
                case "@s" -> found = source.m_230896_();
                case "@p" -> {
                    final Vec3 at = source.m_81371_();
                    double best = Double.MAX_VALUE;
                    for (ServerPlayer player : players) {
                        final double distance = player.m_284548_() == source.m_81372_()
                                ? player.m_20182_().m_82557_(at) : Double.MAX_VALUE / 2;
                        if (found == null || distance < best) {
                            found = player;
                            best = distance;
                        }
                    }
                }
                case "@r" -> found = players.isEmpty() ? null : players.get(ThreadLocalRandom.current().nextInt(players.size()));
                // In this stub, @a and @e fail only when more than one player is online, and @e
                // can yield a player. The game rejects both for a single-player argument while
                // parsing.
                case "@a", "@e" -> {
                    if (players.size() > 1) {
                        throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
                    }
                    found = players.isEmpty() ? null : players.get(0);
                }
                default -> {
                    for (ServerPlayer player : players) {
                        if (player.m_36316_().getName().equalsIgnoreCase(text)) {
                            found = player;
                        }
                    }
                }
            }
            if (found == null) {
                throw new CommandSyntaxException("No player was found");
            }
            return found;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
