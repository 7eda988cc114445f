// Stand-in for the host: brigadier dispatcher (command tree, parse, execute, completions). Written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    public static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() { }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs only the parsed command, unlike brigadier, which also follows redirects, forks across
     * sources and reports results to a consumer.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        final StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            final String message = parse.getContext().getNodes().isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT;
            throw new CommandSyntaxException(message, reader.getString(), reader.getCursor());
        }
        final CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, reader.getString(), reader.getCursor());
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContext<>(source, command.getString()));
    }

    /** Tries every usable child at the cursor and keeps the parse that got furthest without errors. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> contextSoFar) {
        final S source = contextSoFar.getSource();
        final Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        final List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) {
                continue;
            }
            final CommandContext<S> context = contextSoFar.copy();
            final StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            // Redirects are not handled: parsing always descends into the child's own children,
            // while brigadier follows a node's redirect after one more character.
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        ParseResults<S> best = null;
        for (ParseResults<S> potential : potentials) {
            if (best == null || better(potential, best)) {
                best = potential;
            }
        }
        return best != null ? best : new ParseResults<>(contextSoFar, original, errors);
    }

    /**
     * Brigadier ranks only by fully read input and then by absence of errors, keeping list order
     * on a tie; this stub also prefers the further cursor.
     */
    private boolean better(ParseResults<S> a, ParseResults<S> b) {
        if (a.getReader().canRead() != b.getReader().canRead()) {
            return !a.getReader().canRead();
        }
        if (a.getExceptions().isEmpty() != b.getExceptions().isEmpty()) {
            return a.getExceptions().isEmpty();
        }
        return a.getReader().getCursor() > b.getReader().getCursor();
    }
}
