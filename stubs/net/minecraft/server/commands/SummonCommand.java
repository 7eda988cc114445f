// Stand-in for the host: vanilla /summon <entity> [<x> <y> <z> [{Motion:[x,y,z]}]] into the source's level. Written from the mod's callers.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers /summon, which creates an entity of the named type at the given or source position,
 * applies any Motion and adds it to the source's level; unlike the game it runs no
 * spawnable-bounds check and never calls a mob's finalizeSpawn, so summoned mobs skip their spawn
 * setup.
 */
public class SummonCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("summon").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("entity", ResourceLocationArgument.id())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(types().keySet(), builder))
                        .executes(context -> spawn(context.getSource(), ResourceLocationArgument.getId(context, "entity"),
                                context.getSource().m_81371_(), null))
                        .then(Commands.m_82129_("pos", Vec3Argument.vec3()).executes(context -> spawn(context.getSource(),
                                ResourceLocationArgument.getId(context, "entity"), Vec3Argument.getVec3(context, "pos"), null))
                                .then(Commands.m_82129_("nbt", StringArgumentType.greedyString()).executes(context -> spawn(
                                        context.getSource(), ResourceLocationArgument.getId(context, "entity"),
                                        Vec3Argument.getVec3(context, "pos"), StringArgumentType.getString(context, "nbt")))))));
    }

    private static final Pattern MOTION = Pattern.compile(
            "\\{\\s*Motion\\s*:\\s*\\[\\s*([-+0-9.eE]+)d?\\s*,\\s*([-+0-9.eE]+)d?\\s*,\\s*([-+0-9.eE]+)d?\\s*]\\s*}");

    /** The entity's NBT: only {Motion:[x,y,z]} is read. */
    private static Vec3 motion(String nbt) throws CommandSyntaxException {
        final Matcher m = MOTION.matcher(nbt.strip());
        if (!m.matches()) throw new CommandSyntaxException("Only {Motion:[x,y,z]} is understood here: " + nbt);
        try {
            return new Vec3(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)));
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid number in " + nbt);
        }
    }

    /**
     * Entity types by id: the vanilla constants on EntityType (named by their path) and whatever is in Forge's entity
     * registry (mod types).
     */
    private static Map<String, EntityType<?>> types() {
        final Map<String, EntityType<?>> types = new LinkedHashMap<>();
        for (Field field : EntityType.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof EntityType<?> type) {
                    final ResourceLocation id = ResourceLocation.m_135820_(String.valueOf(type));
                    if (id != null) {
                        types.put(id.toString(), type);
                    }
                }
            } catch (IllegalAccessException ignored) {
                // not a readable constant
            }
        }
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            types.put(id.toString(), ForgeRegistries.ENTITY_TYPES.getValue(id));
        }
        return types;
    }

    private static int spawn(CommandSourceStack source, ResourceLocation id, Vec3 at, String nbt) throws CommandSyntaxException {
        final Vec3 motion = nbt == null ? null : motion(nbt);
        final EntityType<?> type = types().get(id.toString());
        if (type == null) {
            throw new CommandSyntaxException("Can't find element '" + id + "' of type 'minecraft:entity_type'");
        }
        final Object created = type.m_20615_(source.m_81372_());
        if (!(created instanceof Entity entity)) {
            throw new CommandSyntaxException("Unable to summon entity");
        }
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, entity.m_146908_(), entity.m_146909_());
        if (motion != null) entity.m_20256_(motion);
        if (!source.m_81372_().m_7967_(entity)) {
            throw new CommandSyntaxException("Unable to summon entity");
        }
        final String[] parts = id.toString().split(":", 2);
        final String key = "entity." + parts[0] + "." + parts[1];
        // With no translation, this falls back to the path with its first letter raised and
        // underscores as spaces, so zombie_villager reads Zombie villager; the game shows the
        // entity's display name, which for a missing translation is the key itself.
        final String name = Language.getInstance().has(key) ? Language.getInstance().getOrDefault(key)
                : parts[1].substring(0, 1).toUpperCase(Locale.ROOT) + parts[1].substring(1).replace('_', ' ');
        source.m_288197_(() -> Component.m_237113_("Summoned new " + name), true);
        return 1;
    }
}
