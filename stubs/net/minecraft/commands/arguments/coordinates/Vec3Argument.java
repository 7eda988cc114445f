// Stand-in for the host: exact position argument (x y z as doubles, or ~ / ~offset relative to the source). Written from the mod's callers.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class).m_6955_(ctx.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        // Shares the block position reader, so local ^ coordinates are refused here, unlike the
        // game's Vec3 argument.
        return BlockPosArgument.read(reader, true);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return new BlockPosArgument().listSuggestions(context, builder);
    }
}
