// Stand-in for the host: block position argument (integers, or ~ / ~offset relative to the source). Written from the mod's callers.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public BlockPosArgument() { }

    /** blockPos() */
    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    /** getLoadedBlockPos(ctx, name) */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, Coordinates.class).m_119568_(ctx.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        final double[] values = new double[3];
        final boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw reader.error("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            if (!reader.canRead()) {
                throw reader.error("Expected integer");
            }
            if (reader.peek() == '^') {
                throw reader.error("Local coordinates (^) are not supported here");
            }
            relative[i] = reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
                values[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
            } else {
                values[i] = reader.readInt();
            }
        }
        return new WorldCoordinates(values, relative);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (builder.getRemaining().isEmpty()) {
            builder.suggest("~ ~ ~");
        }
        return builder.buildFuture();
    }

    /** x y z, each absolute or relative to the source position. */
    public static final class WorldCoordinates implements Coordinates {
        private final double[] values;
        private final boolean[] relative;

        WorldCoordinates(double[] values, boolean[] relative) {
            this.values = values;
            this.relative = relative;
        }

        @Override
        public Vec3 m_6955_(CommandSourceStack source) {
            final Vec3 at = source.m_81371_();
            return new Vec3(relative[0] ? at.f_82479_ + values[0] : values[0],
                    relative[1] ? at.f_82480_ + values[1] : values[1],
                    relative[2] ? at.f_82481_ + values[2] : values[2]);
        }

        @Override
        public BlockPos m_119568_(CommandSourceStack source) {
            final Vec3 at = m_6955_(source);
            return new BlockPos((int) Math.floor(at.f_82479_), (int) Math.floor(at.f_82480_), (int) Math.floor(at.f_82481_));
        }
    }
}
