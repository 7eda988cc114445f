/*
 * Builds the "elsewhere" command tree and implements the handler behind each branch: starting and
 * ending dreams, reporting a player's session, reloading configuration, listing and rebuilding
 * door routes, editing a configured world's spawn and border, and binding doors. Config edits all
 * take one path: change a WorldDefinition through WorldConfigRepository, run applyReload to push
 * the new snapshot into the time, lifecycle, mob, boundary, route and visual services, then look
 * the world up again to confirm it survived validation. Door commands write to the door block
 * entity in the loaded level first, and also store an endpoint only when that level maps to a
 * configured world. Handlers return 1 on success and 0 after reporting an error; listRoutes
 * instead returns its route count.
 */
package patch.elsewhere.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

import patch.elsewhere.border.DreamBoundaryService;
import patch.elsewhere.door.DoorKey;
import patch.elsewhere.door.DoorRouteData;
import patch.elsewhere.door.ElsewhereDoorBlockEntity;
import patch.elsewhere.dream.DreamManager;
import patch.elsewhere.dream.DreamSession;
import patch.elsewhere.dream.WakeReason;
import patch.elsewhere.time.DreamTimeService;
import patch.elsewhere.world.BorderDefinition;
import patch.elsewhere.world.BorderShape;
import patch.elsewhere.world.DaylightCycleSetting;
import patch.elsewhere.world.DirectDoorEndpoint;
import patch.elsewhere.world.DoorEndpoint;
import patch.elsewhere.world.DoorOutputSide;
import patch.elsewhere.world.DreamMobPolicy;
import patch.elsewhere.world.DreamWorldLifecycleService;
import patch.elsewhere.world.FixedTimeSetting;
import patch.elsewhere.world.FogLevel;
import patch.elsewhere.world.SpawnDefinition;
import patch.elsewhere.world.WorldConfigRepository;
import patch.elsewhere.world.WorldDefinition;

public final class ElsewhereCommands {
	/**
	 * Private so the class is used only through its static register method.
	 */
	private ElsewhereCommands() {
	}

	/**
	 * Every branch is attached to the single "elsewhere" root before dispatcher.register runs, so
	 * registration must stay the last step. Most branches share the same m_6761_(2) guard, but the
	 * bare status form has none.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		var root = Commands.m_82127_("elsewhere");
		// Three forms: with no argument the command acts on the source's own player, and without a
		// world it passes an empty string as the world id to beginByCommand. World suggestions
		// read the repository snapshot each time they are requested, so they follow reloads.
		root.then(Commands.m_82127_("dream").requires(source -> source.m_6761_(2))
				.executes(context -> dream(context.getSource().m_81375_(), ""))
				.then(Commands.m_82129_("player", EntityArgument.m_91466_())
						.executes(context -> dream(EntityArgument.m_91474_(context, "player"), ""))
						.then(Commands.m_82129_("world", StringArgumentType.word())
								.suggests((context, builder) -> SharedSuggestionProvider.m_82970_(
										WorldConfigRepository.get().snapshot().byId().keySet(), builder))
								.executes(context -> dream(EntityArgument.m_91474_(context, "player"),
										StringArgumentType.getString(context, "world"))))));
		// Without an argument, wake acts on the source's own player; otherwise it acts on the
		// named player.
		root.then(Commands.m_82127_("wake").requires(source -> source.m_6761_(2))
				.executes(context -> wake(context.getSource().m_81375_()))
				.then(Commands.m_82129_("player", EntityArgument.m_91466_())
						.executes(context -> wake(EntityArgument.m_91474_(context, "player")))));
		// Only the player-argument form carries the m_6761_(2) guard, so the bare form, which
		// reports on the caller, is open to any source that resolves to a player.
		root.then(Commands.m_82127_("status")
				.executes(context -> status(context.getSource(), context.getSource().m_81375_()))
				.then(Commands.m_82129_("player", EntityArgument.m_91466_()).requires(source -> source.m_6761_(2))
						.executes(context -> status(context.getSource(), EntityArgument.m_91474_(context, "player")))));
		root.then(Commands.m_82127_("reload").requires(source -> source.m_6761_(2))
				.executes(context -> reload(context.getSource())));
		// The guard sits on the "routes" literal, so both list and rebuild inherit it.
		root.then(Commands.m_82127_("routes").requires(source -> source.m_6761_(2))
				.then(Commands.m_82127_("list").executes(context -> listRoutes(context.getSource())))
				.then(Commands.m_82127_("rebuild").executes(context -> rebuildRoutes(context.getSource()))));
		// Kept as a separate builder so the border subtree can be attached at the end. The guard
		// set on the next line covers every child of config, including border, which has no guard
		// of its own.
		LiteralArgumentBuilder<CommandSourceStack> config = Commands.m_82127_("config");
		config.requires(source -> source.m_6761_(2));
		// The id is a single unquoted word and becomes the new world's config id; the dimension
		// comes from where the player stands.
		config.then(Commands.m_82127_("add").then(Commands.m_82129_("id", StringArgumentType.word())
				.executes(context -> addCurrentDimension(context.getSource(),
						StringArgumentType.getString(context, "id")))));
		config.then(Commands.m_82127_("show").then(worldArgument()
				.executes(context -> showWorldConfig(context.getSource(), StringArgumentType.getString(context, "world")))));
		config.then(Commands.m_82127_("spawn").then(worldArgument()
				.then(Commands.m_82127_("here").executes(context -> setSpawnHere(context.getSource(),
						StringArgumentType.getString(context, "world"))))));
		// All size arguments use doubleArg(8.0D), so Brigadier rejects a radius or half extent
		// below 8 before any handler runs; center and rotation values are unbounded. The shorter
		// rectangle and ellipse forms pass null for rotation, which leaves the stored rotation
		// unchanged.
		LiteralArgumentBuilder<CommandSourceStack> border = Commands.m_82127_("border");
		border.then(worldArgument()
				.then(Commands.m_82127_("center")
						.then(Commands.m_82127_("here").executes(context -> setBorderCenterHere(context.getSource(),
								StringArgumentType.getString(context, "world"))))
						.then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
								.then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
										.executes(context -> setBorderCenter(context.getSource(),
												StringArgumentType.getString(context, "world"),
												DoubleArgumentType.getDouble(context, "x"),
												DoubleArgumentType.getDouble(context, "z"))))))
				.then(Commands.m_82127_("square").then(Commands.m_82129_("radius", DoubleArgumentType.doubleArg(8.0D))
						.executes(context -> setSquareBorder(context.getSource(),
								StringArgumentType.getString(context, "world"),
								DoubleArgumentType.getDouble(context, "radius")))))
				.then(Commands.m_82127_("circle").then(Commands.m_82129_("radius", DoubleArgumentType.doubleArg(8.0D))
						.executes(context -> setCircleBorder(context.getSource(),
								StringArgumentType.getString(context, "world"),
								DoubleArgumentType.getDouble(context, "radius")))))
				.then(Commands.m_82127_("rectangle")
						.then(Commands.m_82129_("halfWidth", DoubleArgumentType.doubleArg(8.0D))
								.then(Commands.m_82129_("halfHeight", DoubleArgumentType.doubleArg(8.0D))
										.executes(context -> setRectangleBorder(context.getSource(),
												StringArgumentType.getString(context, "world"),
												DoubleArgumentType.getDouble(context, "halfWidth"),
												DoubleArgumentType.getDouble(context, "halfHeight"), null))
										.then(Commands.m_82129_("rotation", DoubleArgumentType.doubleArg())
												.executes(context -> setRectangleBorder(context.getSource(),
														StringArgumentType.getString(context, "world"),
														DoubleArgumentType.getDouble(context, "halfWidth"),
														DoubleArgumentType.getDouble(context, "halfHeight"),
														DoubleArgumentType.getDouble(context, "rotation")))))))
				.then(Commands.m_82127_("ellipse").then(Commands.m_82129_("radiusX", DoubleArgumentType.doubleArg(8.0D))
						.then(Commands.m_82129_("radiusZ", DoubleArgumentType.doubleArg(8.0D))
								.executes(context -> setEllipseBorder(context.getSource(),
										StringArgumentType.getString(context, "world"),
										DoubleArgumentType.getDouble(context, "radiusX"),
										DoubleArgumentType.getDouble(context, "radiusZ"), null))
								.then(Commands.m_82129_("rotation", DoubleArgumentType.doubleArg())
										.executes(context -> setEllipseBorder(context.getSource(),
												StringArgumentType.getString(context, "world"),
												DoubleArgumentType.getDouble(context, "radiusX"),
												DoubleArgumentType.getDouble(context, "radiusZ"),
												DoubleArgumentType.getDouble(context, "rotation")))))))
				.then(Commands.m_82127_("rotation").then(Commands.m_82129_("degrees", DoubleArgumentType.doubleArg())
						.executes(context -> setBorderRotation(context.getSource(),
								StringArgumentType.getString(context, "world"),
								DoubleArgumentType.getDouble(context, "degrees")))))
				.then(Commands.m_82127_("enabled").then(Commands.m_82129_("value", BoolArgumentType.bool())
						.executes(context -> setBorderEnabled(context.getSource(),
								StringArgumentType.getString(context, "world"),
								BoolArgumentType.getBool(context, "value")))))
				.then(Commands.m_82127_("wrapping").then(Commands.m_82129_("value", BoolArgumentType.bool())
						.executes(context -> setWrapping(context.getSource(),
								StringArgumentType.getString(context, "world"),
								BoolArgumentType.getBool(context, "value")))))
				.then(Commands.m_82127_("closeFog").then(Commands.m_82129_("value", BoolArgumentType.bool())
						.executes(context -> setCloseFog(context.getSource(),
								StringArgumentType.getString(context, "world"),
								BoolArgumentType.getBool(context, "value"))))));
		// Attaching border under config and config under root only after both are fully built
		// keeps the order of then calls irrelevant to the final tree.
		config.then(border);
		root.then(config);
		// The door subtree has its own m_6761_(2) guard because it hangs directly off root, not
		// off config.
		LiteralArgumentBuilder<CommandSourceStack> door = Commands.m_82127_("door");
		door.requires(source -> source.m_6761_(2));
		// outputSide is optional; the shorter form passes null so bindRandom decides the side
		// itself. The front/back suggestions do not restrict input, so any word reaches
		// DoorOutputSide.parse, which can reject it.
		door.then(Commands.m_82127_("random").then(Commands.m_82129_("doorPos", BlockPosArgument.m_118239_())
				.then(Commands.m_82129_("slot", StringArgumentType.word())
						.executes(context -> bindRandom(context.getSource(),
								BlockPosArgument.m_118242_(context, "doorPos"),
								StringArgumentType.getString(context, "slot"), null))
						.then(Commands.m_82129_("outputSide", StringArgumentType.word())
								.suggests((context, builder) -> SharedSuggestionProvider.m_82970_(List.of("front", "back"),
										builder))
								.executes(context -> bindRandom(context.getSource(),
										BlockPosArgument.m_118242_(context, "doorPos"),
										StringArgumentType.getString(context, "slot"),
										StringArgumentType.getString(context, "outputSide")))))));
		// Changes only the arrival side of a door whose slot is already bound.
		door.then(Commands.m_82127_("side").then(Commands.m_82129_("doorPos", BlockPosArgument.m_118239_())
				.then(Commands.m_82129_("outputSide", StringArgumentType.word())
						.suggests((context, builder) -> SharedSuggestionProvider.m_82970_(List.of("front", "back"), builder))
						.executes(context -> setDoorOutputSide(context.getSource(),
								BlockPosArgument.m_118242_(context, "doorPos"),
								StringArgumentType.getString(context, "outputSide"))))));
		// The destination is read as raw Coordinates and resolved through rawBlockPos, while
		// doorPos uses BlockPosArgument.m_118242_. Yaw is limited to -180..180 and defaults to 0F
		// in the shorter form.
		door.then(Commands.m_82127_("direct").then(Commands.m_82129_("doorPos", BlockPosArgument.m_118239_())
				.then(Commands.m_82129_("world", StringArgumentType.word())
						.suggests((context, builder) -> SharedSuggestionProvider.m_82970_(
								WorldConfigRepository.get().snapshot().byId().keySet(), builder))
						.then(Commands.m_82129_("destination", BlockPosArgument.m_118239_())
								.executes(context -> bindDirect(context.getSource(),
										BlockPosArgument.m_118242_(context, "doorPos"),
										StringArgumentType.getString(context, "world"),
										rawBlockPos(context.getSource(), context.getArgument("destination", Coordinates.class)), 0F))
								.then(Commands.m_82129_("yaw", FloatArgumentType.floatArg(-180F, 180F))
										.executes(context -> bindDirect(context.getSource(),
												BlockPosArgument.m_118242_(context, "doorPos"),
												StringArgumentType.getString(context, "world"),
												rawBlockPos(context.getSource(), context.getArgument("destination", Coordinates.class)),
												FloatArgumentType.getFloat(context, "yaw"))))))));
		// Read-only; it reports door data and does not change the door or the config.
		door.then(Commands.m_82127_("inspect").then(Commands.m_82129_("doorPos", BlockPosArgument.m_118239_())
				.executes(context -> inspectDoor(context.getSource(),
						BlockPosArgument.m_118242_(context, "doorPos")))));
		root.then(door);
		dispatcher.register(root);
	}

	/**
	 * Shared "world" word argument with suggestions taken from the current snapshot's ids. Each
	 * call returns a new builder, so config show, config spawn and config border each get their
	 * own node.
	 */
	private static RequiredArgumentBuilder<CommandSourceStack, String> worldArgument() {
		return Commands.m_82129_("world", StringArgumentType.word())
				.suggests((context, builder) -> SharedSuggestionProvider.m_82970_(
						WorldConfigRepository.get().snapshot().byId().keySet(), builder));
	}

	/**
	 * Any CommandSyntaxException from m_81375_ propagates to the dispatcher, unlike the "here"
	 * handlers, which catch it. The checks run in order: the dimension must not be one of the
	 * three Level constants, the id must be new, and the dimension must not already back a world.
	 * After that the method saves, reloads and re-checks.
	 */
	private static int addCurrentDimension(CommandSourceStack source, String worldId)
			throws CommandSyntaxException {
		ServerPlayer player = source.m_81375_();
		WorldConfigRepository repository = WorldConfigRepository.get();
		// The same location is used for the duplicate lookup below and, as a string, for the saved
		// dimension field.
		ResourceLocation dimension = player.m_284548_().m_46472_().m_135782_();
		// Matches the level key by identity against the three Level constants that the message
		// refers to as vanilla primary dimensions.
		if (player.m_284548_().m_46472_() == Level.f_46428_ || player.m_284548_().m_46472_() == Level.f_46429_
				|| player.m_284548_().m_46472_() == Level.f_46430_) {
			source.m_81352_(Component.m_237113_("Refusing to add a vanilla primary dimension as an Elsewhere dream. "
					+ "Run this while standing in the datapack/mod dimension you want to add."));
			return 0;
		}
		// Both duplicate checks read the snapshot held before this edit; addMainWorld below can
		// still reject the definition with its own message.
		if (repository.snapshot().world(worldId).isPresent()) {
			source.m_81352_(Component.m_237113_("Dream world '" + worldId + "' already exists."));
			return 0;
		}
		if (repository.snapshot().world(dimension).isPresent()) {
			source.m_81352_(Component.m_237113_("Dimension " + dimension + " is already in the Elsewhere pool."));
			return 0;
		}
		// A new entry starts as a starter world with templateSource "NONE", passive and hostile
		// mobs on, default fog and time settings, spawn copied from the player's position and
		// view, and a disabled border centered on the player's x and z.
		WorldDefinition world = new WorldDefinition();
		world.id = worldId;
		world.dimension = dimension.toString();
		world.starter = true;
		world.templateSource = "NONE";
		world.fog = FogLevel.DEFAULT;
		world.daylightCycle = DaylightCycleSetting.defaultSetting();
		world.fixedTime = FixedTimeSetting.defaultSetting();
		world.passiveMobs = true;
		world.hostileMobs = true;
		world.spawn = new SpawnDefinition();
		world.spawn.x = player.m_20185_();
		world.spawn.y = player.m_20186_();
		world.spawn.z = player.m_20189_();
		world.spawn.yaw = player.m_146908_();
		world.spawn.pitch = player.m_146909_();
		world.border = new BorderDefinition();
		world.border.enabled = false;
		world.border.closeInFog = false;
		world.border.centerX = player.m_20185_();
		world.border.centerZ = player.m_20189_();
		WorldConfigRepository.EditResult result = repository.addMainWorld(world);
		if (!result.success()) {
			source.m_81352_(Component.m_237113_(result.message()));
			return 0;
		}
		// The entry is written before the reload, so when validation drops it the file keeps the
		// entry while the command still returns 0 and points to the server log.
		WorldConfigRepository.Snapshot config = applyReload(source);
		if (config.world(worldId).isEmpty()) {
			source.m_81352_(Component.m_237113_("Saved '" + worldId + "' but it failed validation after reload. "
					+ "Check the server log."));
			return 0;
		}
		source.m_288197_(() -> Component.m_237113_("Added current dimension " + dimension
				+ " as dream world '" + worldId + "' with native fog/time/spawning, no border, and this position as its starter spawn."), true);
		return 1;
	}

	/**
	 * Reads the snapshot as it is, without reloading, and prints two lines. The size text depends
	 * on the shape through borderSize, and numbers use format, for example 12.5 prints as 12.500.
	 */
	private static int showWorldConfig(CommandSourceStack source, String worldId) {
		Optional<WorldDefinition> configured = WorldConfigRepository.get().snapshot().world(worldId);
		if (configured.isEmpty()) {
			source.m_81352_(Component.m_237113_("Unknown configured dream world " + worldId));
			return 0;
		}
		WorldDefinition world = configured.get();
		source.m_288197_(() -> Component.m_237113_("Elsewhere " + world.id + ": dimension=" + world.dimensionId()
				+ " spawn=" + format(world.spawn.x) + "," + format(world.spawn.y) + "," + format(world.spawn.z)
				+ " yaw=" + format(world.spawn.yaw) + " pitch=" + format(world.spawn.pitch)), false);
		// Wrapping is printed from world.wrappingEnabled(), not from the wrapping field that
		// setWrapping writes.
		source.m_288197_(() -> Component.m_237113_("border enabled=" + world.border.enabled + " shape=" + world.border.shape
				+ " center=" + format(world.border.centerX) + "," + format(world.border.centerZ)
				+ " " + borderSize(world) + " rotation=" + format(world.border.rotationDegrees)
				+ " wrapping=" + world.wrappingEnabled() + " closeFog=" + world.border.closeInFog), false);
		return 1;
	}

	/**
	 * A non-player source gets a plain failure message and 0 instead of an exception.
	 * requirePlayerInWorld must pass before editing, so the stored coordinates always come from
	 * the world's own dimension.
	 */
	private static int setSpawnHere(CommandSourceStack source, String worldId) {
		ServerPlayer player;
		try {
			player = source.m_81375_();
		} catch (CommandSyntaxException exception) {
			source.m_81352_(Component.m_237113_("This command must be run by a player."));
			return 0;
		}
		if (!requirePlayerInWorld(source, player, worldId)) {
			return 0;
		}
		// The lambda captures player and runs inside editMainWorld, so the position and view are
		// read at edit time.
		return editWorld(source, worldId, world -> {
			world.spawn.x = player.m_20185_();
			world.spawn.y = player.m_20186_();
			world.spawn.z = player.m_20189_();
			world.spawn.yaw = player.m_146908_();
			world.spawn.pitch = player.m_146909_();
		}, "Set " + worldId + " dream spawn to your current position and view.");
	}

	/**
	 * Same player and dimension checks as setSpawnHere, then delegates with the player's x and z;
	 * the y coordinate is not used.
	 */
	private static int setBorderCenterHere(CommandSourceStack source, String worldId) {
		ServerPlayer player;
		try {
			player = source.m_81375_();
		} catch (CommandSyntaxException exception) {
			source.m_81352_(Component.m_237113_("This command must be run by a player."));
			return 0;
		}
		if (!requirePlayerInWorld(source, player, worldId)) {
			return 0;
		}
		return setBorderCenter(source, worldId, player.m_20185_(), player.m_20189_());
	}

	/**
	 * Changes only the center, leaving the enabled flag and shape as they were. Like every setter
	 * that changes center, shape, size or rotation, it calls invalidateGeometry after the field
	 * writes.
	 */
	private static int setBorderCenter(CommandSourceStack source, String worldId, double x, double z) {
		return editWorld(source, worldId, world -> {
			world.border.centerX = x;
			world.border.centerZ = z;
			world.border.invalidateGeometry();
		}, "Set " + worldId + " border center to " + format(x) + ", " + format(z) + ".");
	}

	/**
	 * Choosing square also enables the border and resets rotation to 0, so a previously rotated
	 * border becomes axis aligned.
	 */
	private static int setSquareBorder(CommandSourceStack source, String worldId, double radius) {
		return editWorld(source, worldId, world -> {
			world.border.enabled = true;
			world.border.shape = BorderShape.SQUARE;
			world.border.radius = radius;
			world.border.rotationDegrees = 0.0D;
			world.border.invalidateGeometry();
		}, "Set " + worldId + " border to SQUARE radius " + format(radius) + ".");
	}

	/**
	 * Same pattern as square: enables the border and resets rotation to 0; only the shape constant
	 * differs.
	 */
	private static int setCircleBorder(CommandSourceStack source, String worldId, double radius) {
		return editWorld(source, worldId, world -> {
			world.border.enabled = true;
			world.border.shape = BorderShape.CIRCLE;
			world.border.radius = radius;
			world.border.rotationDegrees = 0.0D;
			world.border.invalidateGeometry();
		}, "Set " + worldId + " border to CIRCLE radius " + format(radius) + ".");
	}

	/**
	 * Rotation is a boxed Double so null can mean "keep the current value". Example: with rotation
	 * stored as 45, "rectangle 20 10" keeps 45, while "rectangle 20 10 0" sets it to 0.
	 */
	private static int setRectangleBorder(CommandSourceStack source, String worldId, double halfWidth,
			double halfHeight, Double rotation) {
		return editWorld(source, worldId, world -> {
			world.border.enabled = true;
			world.border.shape = BorderShape.RECTANGLE;
			world.border.halfWidth = halfWidth;
			world.border.halfHeight = halfHeight;
			// Only an explicit rotation overwrites the stored one; the success message shows the
			// rotation only in that case.
			if (rotation != null) {
				world.border.rotationDegrees = rotation;
			}
			world.border.invalidateGeometry();
		}, "Set " + worldId + " border to RECTANGLE halfWidth " + format(halfWidth) + " halfHeight "
				+ format(halfHeight) + (rotation == null ? "." : " rotation " + format(rotation) + "."));
	}

	/**
	 * Same null-means-keep rule for rotation as setRectangleBorder, writing radiusX and radiusZ
	 * instead of half extents.
	 */
	private static int setEllipseBorder(CommandSourceStack source, String worldId, double radiusX, double radiusZ,
			Double rotation) {
		return editWorld(source, worldId, world -> {
			world.border.enabled = true;
			world.border.shape = BorderShape.ELLIPSE;
			world.border.radiusX = radiusX;
			world.border.radiusZ = radiusZ;
			if (rotation != null) {
				world.border.rotationDegrees = rotation;
			}
			world.border.invalidateGeometry();
		}, "Set " + worldId + " border to ELLIPSE radiusX " + format(radiusX) + " radiusZ " + format(radiusZ)
				+ (rotation == null ? "." : " rotation " + format(rotation) + "."));
	}

	/**
	 * Touches only the rotation, so it neither enables the border nor changes its shape.
	 */
	private static int setBorderRotation(CommandSourceStack source, String worldId, double degrees) {
		return editWorld(source, worldId, world -> {
			world.border.rotationDegrees = degrees;
			world.border.invalidateGeometry();
		}, "Set " + worldId + " border rotation to " + format(degrees) + " degrees.");
	}

	/**
	 * Toggles only the flag. No geometry field changes, so invalidateGeometry is not called here.
	 */
	private static int setBorderEnabled(CommandSourceStack source, String worldId, boolean enabled) {
		return editWorld(source, worldId, world -> world.border.enabled = enabled,
				(enabled ? "Enabled" : "Disabled") + " " + worldId + " border.");
	}

	/**
	 * Writes wrapping on the world definition itself rather than on its border, although the
	 * message calls it border wrapping.
	 */
	private static int setWrapping(CommandSourceStack source, String worldId, boolean enabled) {
		return editWorld(source, worldId, world -> world.wrapping = enabled,
				(enabled ? "Enabled" : "Disabled") + " " + worldId + " border wrapping.");
	}

	/**
	 * Writes closeInFog on the border; addCurrentDimension starts new worlds with it false.
	 */
	private static int setCloseFog(CommandSourceStack source, String worldId, boolean enabled) {
		return editWorld(source, worldId, world -> world.border.closeInFog = enabled,
				(enabled ? "Enabled" : "Disabled") + " " + worldId + " close-border fog.");
	}

	/**
	 * Shared save path: editMainWorld applies the editor, then applyReload rebuilds the services,
	 * then the world is looked up in the reloaded snapshot. A rejected edit returns 0 with the
	 * repository's message. A saved edit that fails validation also returns 0, even though
	 * worlds.json has already changed.
	 */
	private static int editWorld(CommandSourceStack source, String worldId,
			Consumer<WorldDefinition> editor, String successMessage) {
		WorldConfigRepository.EditResult result = WorldConfigRepository.get().editMainWorld(worldId, editor);
		if (!result.success()) {
			source.m_81352_(Component.m_237113_(result.message()));
			return 0;
		}
		WorldConfigRepository.Snapshot config = applyReload(source);
		if (config.world(worldId).isEmpty()) {
			source.m_81352_(Component.m_237113_("worlds.json was updated, but " + worldId
					+ " failed validation after reload. Check the server log."));
			return 0;
		}
		source.m_288197_(() -> Component.m_237113_(successMessage), true);
		return 1;
	}

	/**
	 * The snapshot returned by reload is handed unchanged to each service, so they all see one
	 * configuration. Time, lifecycle, mobs, boundary and routes are updated first, and active
	 * visuals are refreshed last. The boolean from DoorRouteData.ensure is discarded here, so
	 * callers that need it call ensure again.
	 */
	private static WorldConfigRepository.Snapshot applyReload(CommandSourceStack source) {
		WorldConfigRepository.Snapshot config = WorldConfigRepository.get().reload(source.m_81377_());
		DreamTimeService.initialize(source.m_81377_(), config);
		DreamWorldLifecycleService.get(source.m_81377_()).reconcile(config);
		DreamMobPolicy.enforceLoaded(source.m_81377_(), config);
		DreamBoundaryService.INSTANCE.enforceLoaded(source.m_81377_(), config);
		DoorRouteData.get(source.m_81377_()).ensure(source.m_81377_(), config, false);
		DreamManager.get(source.m_81377_()).refreshActiveVisuals();
		return config;
	}

	/**
	 * Reports an unknown world before checking position, so both the "unknown" and the "stand
	 * inside" messages come from this method. The player's level key location must equal the
	 * world's dimensionId exactly.
	 */
	private static boolean requirePlayerInWorld(CommandSourceStack source, ServerPlayer player, String worldId) {
		Optional<WorldDefinition> world = WorldConfigRepository.get().snapshot().world(worldId);
		if (world.isEmpty()) {
			source.m_81352_(Component.m_237113_("Unknown configured dream world " + worldId));
			return false;
		}
		if (!player.m_9236_().m_46472_().m_135782_().equals(world.get().dimensionId())) {
			source.m_81352_(Component.m_237113_("Stand inside " + world.get().dimensionId()
					+ " before using the 'here' form for " + worldId + "."));
			return false;
		}
		return true;
	}

	/**
	 * The switch expression must list every BorderShape constant, so a new shape needs a case here
	 * before this compiles; a null shape throws NullPointerException. POLYGON reports only its
	 * number of points.
	 */
	private static String borderSize(WorldDefinition world) {
		return switch (world.border.shape) {
			case SQUARE, CIRCLE -> "radius=" + format(world.border.radius);
			case RECTANGLE -> "halfWidth=" + format(world.border.halfWidth)
					+ " halfHeight=" + format(world.border.halfHeight);
			case ELLIPSE -> "radiusX=" + format(world.border.radiusX)
					+ " radiusZ=" + format(world.border.radiusZ);
			case POLYGON -> "points=" + world.border.points.size();
		};
	}

	/**
	 * Locale.ROOT keeps the decimal point a dot whatever the server locale; %.3f rounds half up,
	 * so 2.0/3 prints as 0.667 and 8 as 8.000.
	 */
	private static String format(double value) {
		return String.format(Locale.ROOT, "%.3f", value);
	}

	/**
	 * Returns 1 only when beginByCommand reports that it started the dream.
	 */
	private static int dream(ServerPlayer player, String world) {
		return DreamManager.get(player.f_8924_).beginByCommand(player, world) ? 1 : 0;
	}

	/**
	 * Tags the wake with WakeReason.COMMAND and converts the boolean result to 1 or 0.
	 */
	private static int wake(ServerPlayer player) {
		return DreamManager.get(player.f_8924_).wake(player, WakeReason.COMMAND) ? 1 : 0;
	}

	/**
	 * The session is looked up by m_20148_ in the server's DreamManager. An awake player gets a
	 * normal feedback line rather than a failure, yet the command still returns 0.
	 */
	private static int status(CommandSourceStack source, ServerPlayer player) {
		Optional<DreamSession> session = DreamManager.get(source.m_81377_()).session(player.m_20148_());
		if (session.isEmpty()) {
			source.m_288197_(() -> Component.m_237113_(player.m_36316_().getName() + " is awake."), false);
			return 0;
		}
		DreamSession activeSession = session.get();
		source.m_288197_(() -> Component.m_237113_(player.m_36316_().getName()
				+ " is dreaming in " + activeSession.currentDreamDimension()
				+ "; waking origin " + activeSession.originDimension()
				+ "; session " + activeSession.sessionId()), false);
		return 1;
	}

	/**
	 * applyReload discards the route result, so ensure runs a second time on the same snapshot to
	 * learn whether routes are ready. The feedback is sent even when no worlds loaded, and that
	 * case returns 0; "warnings" counts config.errors().
	 */
	private static int reload(CommandSourceStack source) {
		WorldConfigRepository.Snapshot config = applyReload(source);
		boolean routes = DoorRouteData.get(source.m_81377_()).ensure(source.m_81377_(), config, false);
		source.m_288197_(() -> Component.m_237113_("Loaded " + config.worlds().size() + " dream worlds, "
				+ config.starters().size() + " starters; routes " + (routes ? "ready" : "invalid")
				+ "; warnings " + config.errors().size() + "."), true);
		return config.worlds().isEmpty() ? 0 : 1;
	}

	/**
	 * ensure runs first so the listing reflects the current snapshot. A non-blank lastError is
	 * shown as a failure, but listing continues, and the return value is the route count, so an
	 * empty table returns 0.
	 */
	private static int listRoutes(CommandSourceStack source) {
		DoorRouteData data = DoorRouteData.get(source.m_81377_());
		data.ensure(source.m_81377_(), WorldConfigRepository.get().snapshot(), false);
		source.m_288197_(() -> Component.m_237113_("Elsewhere route seed: " + data.generationSeed()), false);
		if (!data.lastError().isBlank()) {
			source.m_81352_(Component.m_237113_(data.lastError()));
		}
		// One feedback line per route, printing both DoorKeys in their encoded form.
		for (Map.Entry<DoorKey, DoorKey> entry : data.routes().entrySet()) {
			source.m_288197_(() -> Component.m_237113_(entry.getKey().encoded() + " -> " + entry.getValue().encoded()), false);
		}
		return data.routes().size();
	}

	/**
	 * Unlike every other caller, this one passes true to ensure; the success message says routes
	 * were rebuilt from the current world seed. On failure, lastError is shown.
	 */
	private static int rebuildRoutes(CommandSourceStack source) {
		DoorRouteData data = DoorRouteData.get(source.m_81377_());
		boolean ready = data.ensure(source.m_81377_(), WorldConfigRepository.get().snapshot(), true);
		if (ready) {
			source.m_288197_(() -> Component.m_237113_("Rebuilt Elsewhere routes from the current world seed."), true);
		} else {
			source.m_81352_(Component.m_237113_(data.lastError()));
		}
		return ready ? 1 : 0;
	}

	/**
	 * Checks run in order: a non-direct ElsewhereDoorBlockEntity at pos, a valid slot, then a
	 * resolvable arrival side. Only then are the block entity and, for configured worlds, the
	 * world's standardDoors written.
	 */
	private static int bindRandom(CommandSourceStack source, BlockPos pos, String slot, String requestedSide) {
		BlockEntity blockEntity = source.m_81372_().m_7702_(pos);
		if (!(blockEntity instanceof ElsewhereDoorBlockEntity door) || door.isDirectDoor()) {
			source.m_81352_(Component.m_237113_("The lower half at " + pos.m_123344_()
					+ " is not a standard Elsewhere door."));
			return 0;
		}
		// word() also admits '+', which this pattern rejects; for example "hall+2" parses as a
		// word but fails here, while "hall_2.b" passes.
		if (!slot.matches("[a-zA-Z0-9_.-]+")) {
			source.m_81352_(Component.m_237113_("Door slot ids may contain only letters, digits, _, -, and ."));
			return 0;
		}
		// The configured world is found from the level the command source is in, not from a world
		// argument.
		Optional<WorldDefinition> configured = WorldConfigRepository.get().snapshot().world(source.m_81372_());
		DoorOutputSide outputSide;
		// Explicit side wins; otherwise the side of an existing config endpoint at pos; otherwise
		// the side already on the block entity. An unknown word makes DoorOutputSide.parse throw,
		// and its message is shown.
		try {
			outputSide = requestedSide == null
					? configured
							.flatMap(world -> WorldConfigRepository.get().snapshot().endpointAt(world.id, pos))
							.map(DoorEndpoint::outputSide)
							.orElse(door.randomOutputSide())
					: DoorOutputSide.parse(requestedSide);
		} catch (IllegalArgumentException invalidSide) {
			source.m_81352_(Component.m_237113_(invalidSide.getMessage()));
			return 0;
		}
		// Facing and hinge are taken from the block state when it has those properties; otherwise
		// the code uses NORTH and LEFT.
		BlockState state = source.m_81372_().m_8055_(pos);
		Direction facing = state.m_61138_(DoorBlock.f_52726_)
				? state.m_61143_(DoorBlock.f_52726_) : Direction.NORTH;
		DoorHingeSide hinge = state.m_61138_(DoorBlock.f_52728_)
				? state.m_61143_(DoorBlock.f_52728_) : DoorHingeSide.LEFT;
		// The door in the loaded map is always updated; only configured worlds also get a
		// config entry that is restored after a reset.
		door.setRandomSlot(slot);
		door.setRandomOutputSide(outputSide);
		if (configured.isEmpty()) {
			source.m_288197_(() -> Component.m_237113_("Embedded standard-door slot '" + slot
					+ "' with arrival side " + outputSide.commandName()
					+ " in this map. This world is not in Elsewhere yet, so no route entry was written."), true);
			return 1;
		}
		String worldId = configured.get().id;
		// Removes any entry at the same position or with the same slot, so a slot is bound to only
		// one position. Example: with "a" at P1, binding "a" at P2 drops P1's entry, and binding
		// "b" at P1 replaces P1's "a".
		WorldConfigRepository.EditResult edit = WorldConfigRepository.get().editMainWorld(worldId, world -> {
			world.standardDoors.removeIf(endpoint -> endpoint != null
					&& ((endpoint.x == pos.m_123341_() && endpoint.y == pos.m_123342_() && endpoint.z == pos.m_123343_())
					|| slot.equals(endpoint.slot)));
			world.standardDoors.add(new DoorEndpoint(slot, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), facing, hinge, outputSide));
		});
		if (!edit.success()) {
			source.m_81352_(Component.m_237113_(edit.message()));
			return 0;
		}
		// After applyReload, ensure runs again to learn whether routes are complete; an incomplete
		// table still returns 1, with advice to add more slots.
		WorldConfigRepository.Snapshot config = applyReload(source);
		boolean routesReady = DoorRouteData.get(source.m_81377_()).ensure(source.m_81377_(), config, false);
		source.m_288197_(() -> Component.m_237113_("Saved standard door " + worldId + "|" + slot
				+ " at " + pos.m_123344_() + " with arrival side " + outputSide.commandName()
				+ ". It will survive RESET_WHEN_EMPTY. Routes are "
				+ (routesReady ? "ready." : "not complete yet; add more standard door slots.")), true);
		return 1;
	}

	/**
	 * The block entity is updated before the config checks, so it already holds the new side even
	 * when the "no standardDoors entry" error returns 0. For configured worlds the slot is kept
	 * from the existing endpoint.
	 */
	private static int setDoorOutputSide(CommandSourceStack source, BlockPos pos, String sideName) {
		BlockEntity blockEntity = source.m_81372_().m_7702_(pos);
		if (!(blockEntity instanceof ElsewhereDoorBlockEntity door) || door.isDirectDoor()) {
			source.m_81352_(Component.m_237113_("The lower half at " + pos.m_123344_()
					+ " is not a standard Elsewhere door."));
			return 0;
		}
		DoorOutputSide outputSide;
		try {
			outputSide = DoorOutputSide.parse(sideName);
		} catch (IllegalArgumentException invalidSide) {
			source.m_81352_(Component.m_237113_(invalidSide.getMessage()));
			return 0;
		}
		door.setRandomOutputSide(outputSide);
		WorldConfigRepository.Snapshot snapshot = WorldConfigRepository.get().snapshot();
		Optional<WorldDefinition> sourceWorld = snapshot.world(source.m_81372_());
		if (sourceWorld.isEmpty()) {
			source.m_288197_(() -> Component.m_237113_("Embedded arrival side "
					+ outputSide.commandName() + " in this standalone source-map door."), true);
			return 1;
		}
		DoorEndpoint existing = snapshot.endpointAt(sourceWorld.get().id, pos).orElse(null);
		if (existing == null) {
			source.m_81352_(Component.m_237113_("This door has no standardDoors entry yet. Bind its "
					+ "slot first with /elsewhere door random <x> <y> <z> <slot> [front|back]."));
			return 0;
		}
		// When the state lacks facing or hinge properties, the values fall back to the existing
		// endpoint's, not to NORTH and LEFT as in bindRandom.
		BlockState state = source.m_81372_().m_8055_(pos);
		Direction facing = state.m_61138_(DoorBlock.f_52726_)
				? state.m_61143_(DoorBlock.f_52726_) : existing.facingDirection();
		DoorHingeSide hinge = state.m_61138_(DoorBlock.f_52728_)
				? state.m_61143_(DoorBlock.f_52728_) : existing.hingeSide();
		String worldId = sourceWorld.get().id;
		// Removal here matches on position only, unlike bindRandom, which also matches on slot;
		// the slot is unchanged, so no other entry can clash.
		WorldConfigRepository.EditResult edit = WorldConfigRepository.get().editMainWorld(worldId, world -> {
			world.standardDoors.removeIf(endpoint -> endpoint != null && endpoint.pos().equals(pos));
			world.standardDoors.add(new DoorEndpoint(existing.slot, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
					facing, hinge, outputSide));
		});
		if (!edit.success()) {
			source.m_81352_(Component.m_237113_(edit.message()));
			return 0;
		}
		// The route readiness from applyReload is not reported here.
		applyReload(source);
		source.m_288197_(() -> Component.m_237113_("Door " + worldId + "|" + existing.slot
				+ " arrival side is now " + outputSide.commandName() + "."), true);
		return 1;
	}

	/**
	 * Needs a direct door at pos and a configured target world. The block entity stores the
	 * target's dimension id, while the config endpoint stores the world id; both use pitch 0.
	 */
	private static int bindDirect(CommandSourceStack source, BlockPos pos, String worldId, BlockPos destination, float yaw) {
		BlockEntity blockEntity = source.m_81372_().m_7702_(pos);
		if (!(blockEntity instanceof ElsewhereDoorBlockEntity door) || !door.isDirectDoor()) {
			source.m_81352_(Component.m_237113_("The lower half at " + pos.m_123344_()
					+ " is not a direct Elsewhere door."));
			return 0;
		}
		Optional<WorldDefinition> target = WorldConfigRepository.get().snapshot().world(worldId);
		if (target.isEmpty()) {
			source.m_81352_(Component.m_237113_("Unknown configured dream world " + worldId));
			return 0;
		}
		// Written before the source world is checked, so unconfigured source maps still get a
		// working embedded destination.
		door.setDirectDestination(target.get().dimensionId(), destination, yaw, 0.0F);
		Optional<WorldDefinition> sourceWorld = WorldConfigRepository.get().snapshot().world(source.m_81372_());
		if (sourceWorld.isEmpty()) {
			source.m_288197_(() -> Component.m_237113_("Embedded direct-door destination in this map. "
					+ "The source world is not configured in Elsewhere, so no reset-safe overlay was written."), true);
			return 1;
		}
		// Same NORTH and LEFT fallbacks as bindRandom when the block state lacks facing or hinge.
		BlockState state = source.m_81372_().m_8055_(pos);
		Direction facing = state.m_61138_(DoorBlock.f_52726_)
				? state.m_61143_(DoorBlock.f_52726_) : Direction.NORTH;
		DoorHingeSide hinge = state.m_61138_(DoorBlock.f_52728_)
				? state.m_61143_(DoorBlock.f_52728_) : DoorHingeSide.LEFT;
		String sourceWorldId = sourceWorld.get().id;
		// Any direct endpoint already at pos is replaced, so repeated binds leave a single entry
		// per position.
		WorldConfigRepository.EditResult edit = WorldConfigRepository.get().editMainWorld(sourceWorldId, world -> {
			world.directDoors.removeIf(endpoint -> endpoint != null && endpoint.pos().equals(pos));
			world.directDoors.add(new DirectDoorEndpoint(pos, worldId, destination, yaw, 0.0F, facing, hinge));
		});
		if (!edit.success()) {
			source.m_81352_(Component.m_237113_(edit.message()));
			return 0;
		}
		applyReload(source);
		source.m_288197_(() -> Component.m_237113_("Saved direct door in " + sourceWorldId
				+ " at " + pos.m_123344_() + " -> " + worldId + " " + destination.m_123344_()
				+ ". It will survive RESET_WHEN_EMPTY."), true);
		return 1;
	}

	/**
	 * Config data takes precedence over block entity data. For direct doors the whole config
	 * endpoint wins when present; for standard doors the slot and side are chosen separately.
	 */
	private static int inspectDoor(CommandSourceStack source, BlockPos pos) {
		BlockEntity blockEntity = source.m_81372_().m_7702_(pos);
		if (!(blockEntity instanceof ElsewhereDoorBlockEntity door)) {
			source.m_81352_(Component.m_237113_("No Elsewhere door block entity exists at " + pos.m_123344_()));
			return 0;
		}
		Optional<WorldDefinition> sourceWorld = WorldConfigRepository.get().snapshot().world(source.m_81372_());
		if (door.isDirectDoor()) {
			// A direct door whose level is not configured, or which has no config entry at pos,
			// falls back to the dimension, position and yaw stored in its block entity.
			Optional<DirectDoorEndpoint> configured = sourceWorld
					.flatMap(world -> WorldConfigRepository.get().snapshot().directEndpointAt(world.id, pos));
			if (configured.isPresent()) {
				DirectDoorEndpoint endpoint = configured.get();
				source.m_288197_(() -> Component.m_237113_("Direct door (config) -> " + endpoint.targetWorld
						+ " " + endpoint.targetPos().m_123344_() + " yaw " + endpoint.yaw), false);
			} else {
				ResourceLocation destination = door.directDimension();
				source.m_288197_(() -> Component.m_237113_("Direct door -> " + destination
						+ " " + door.directPos().m_123344_() + " yaw " + door.directYaw()), false);
			}
		} else {
			Optional<DoorEndpoint> configuredEndpoint = sourceWorld
					.flatMap(world -> WorldConfigRepository.get().snapshot().endpointAt(world.id, pos));
			// A blank configured slot falls back to the block entity's slot. Example: with no
			// config entry and a block entity slot of "hall", this prints "hall" with no
			// "(config)" suffix; with neither slot set, it prints "<unbound>".
			String configuredSlot = configuredEndpoint.map(endpoint -> endpoint.slot).orElse("");
			String slot = configuredSlot.isBlank() ? door.randomSlot() : configuredSlot;
			// The side follows the config endpoint whenever one exists, even if its slot is blank,
			// while the "(config)" suffix depends only on the slot.
			DoorOutputSide outputSide = configuredEndpoint
					.map(DoorEndpoint::outputSide)
					.orElse(door.randomOutputSide());
			source.m_288197_(() -> Component.m_237113_("Standard door slot: "
					+ (slot.isBlank() ? "<unbound>" : slot)
					+ ", arrival=" + outputSide.commandName()
					+ (configuredSlot.isBlank() ? "" : " (config)")), false);
		}
		return 1;
	}

	/**
	 * Used only for the direct-door destination; it resolves the raw Coordinates against the
	 * source with m_119568_.
	 */
	private static BlockPos rawBlockPos(CommandSourceStack source, Coordinates coordinates) {
		return coordinates.m_119568_(source);
	}
}
