/*
 * Handles a player's use of an Elsewhere door on the server. `activate` first checks that the
 * player is dreaming, then takes either the direct path, which has a fixed destination, or the
 * random path, which is routed by slot. The random path may import an unknown pre-bound door into
 * the main world config and reload it. It then asks `DoorRouteData` for the paired `DoorKey` and
 * checks the target world, level, reset state and target door before teleporting. Both paths play
 * departure effects and move the player with `DreamManager.teleportWithinDream`; a false result
 * means the door has no usable binding.
 */
package patch.elsewhere.door;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.phys.Vec3;

import patch.elsewhere.dream.DreamManager;
import patch.elsewhere.world.DirectDoorEndpoint;
import patch.elsewhere.world.DoorEndpoint;
import patch.elsewhere.world.DoorOutputSide;
import patch.elsewhere.world.DreamWorldLifecycleService;
import patch.elsewhere.world.WorldConfigRepository;
import patch.elsewhere.world.WorldDefinition;

/** Server-side door activation and routing. */
public final class DoorService {
    private DoorService() {
    }

    /**
     * Returns true after the door_only_dream message when the player is not dreaming, so the
     * caller treats the use as handled rather than showing the unbound message.
     */
    public static boolean activate(ServerPlayer player, ElsewhereDoorBlockEntity door) {
        DreamManager dreams = DreamManager.get(player.f_8924_);
        if (!dreams.isDreaming(player)) {
            player.m_5661_(Component.m_237115_("message.elsewhere.door_only_dream"), true);
            return true;
        }
        if (door.isDirectDoor()) {
            return activateDirect(player, door, dreams);
        }
        return activateRandom(player, door, dreams);
    }

    /**
     * Returns false only when the player's level is not a configured world or no slot can be
     * found. Every later failure shows its own message and returns true.
     */
    private static boolean activateRandom(ServerPlayer player, ElsewhereDoorBlockEntity door, DreamManager dreams) {
        WorldConfigRepository.Snapshot config = WorldConfigRepository.get().snapshot();
        Optional<WorldDefinition> sourceWorld = config.world(player.m_284548_());
        if (sourceWorld.isEmpty()) return false;
        Optional<DoorEndpoint> configuredSource = config.endpointAt(sourceWorld.get().id, door.m_58899_());
        // A slot from the config wins over the one stored on the door. For example, if the config
        // says "a" and the door holds "b", "a" is used and the door is rewritten to "a" further
        // down.
        String slot = configuredSource.map(endpoint -> endpoint.slot).orElse(door.randomSlot());
        if (slot.isBlank()) return false;

        // A door carrying a slot but unknown to the config gets written into the main world config.
        if (configuredSource.isEmpty() && !door.randomSlot().isBlank()) {
            // Falls back to NORTH and LEFT when the block state lacks the facing or hinge
            // property.
            BlockState state = player.m_284548_().m_8055_(door.m_58899_());
            Direction facing = state.m_61138_(DoorBlock.f_52726_) ? state.m_61143_(DoorBlock.f_52726_) : Direction.NORTH;
            DoorHingeSide hinge = state.m_61138_(DoorBlock.f_52728_) ? state.m_61143_(DoorBlock.f_52728_) : DoorHingeSide.LEFT;
            String embeddedSlot = door.randomSlot();
            var adopted = WorldConfigRepository.get().editMainWorld(sourceWorld.get().id, world -> {
                // Drops any entry at this position or already using this slot before adding, so
                // the import leaves neither a second entry for this door nor a second door with
                // this slot.
                world.standardDoors.removeIf(endpoint -> endpoint != null
                        && (endpoint.x == door.m_58899_().m_123341_()
                        && endpoint.y == door.m_58899_().m_123342_()
                        && endpoint.z == door.m_58899_().m_123343_()
                        || embeddedSlot.equals(endpoint.slot)));
                world.standardDoors.add(new DoorEndpoint(
                        embeddedSlot, door.m_58899_().m_123341_(), door.m_58899_().m_123342_(), door.m_58899_().m_123343_(),
                        facing, hinge, door.randomOutputSide()));
            });
            // The local snapshot predates the edit, so the config is reloaded and the lifecycle
            // service reconciled before the endpoint is looked up again. If the edit fails,
            // routing goes on with the door's own slot and no configured endpoint.
            if (adopted.success()) {
                config = WorldConfigRepository.get().reload(player.f_8924_);
                DreamWorldLifecycleService.get(player.f_8924_).reconcile(config);
                configuredSource = config.endpointAt(sourceWorld.get().id, door.m_58899_());
                slot = configuredSource.map(endpoint -> endpoint.slot).orElse(embeddedSlot);
                player.m_5661_(Component.m_237113_("Imported this pre-bound door into Elsewhere routing as "
                        + sourceWorld.get().id + "|" + slot + "."), true);
            }
        }
        // Writes the resolved slot and output side back into the door so its saved data follows
        // the config.
        if (!slot.equals(door.randomSlot())) door.setRandomSlot(slot);
        configuredSource.ifPresent(endpoint -> door.setRandomOutputSide(endpoint.outputSide()));

        DoorKey source = new DoorKey(sourceWorld.get().id, slot);
        DoorRouteData routes = DoorRouteData.get(player.f_8924_);
        // The route table is brought up to date with the possibly reloaded snapshot before the
        // destination lookup.
        routes.ensure(player.f_8924_, config, false);
        Optional<DoorKey> targetKey = routes.destination(source);
        if (targetKey.isEmpty()) {
            player.m_5661_(Component.m_237110_("message.elsewhere.route_missing", source.encoded()), false);
            return true;
        }
        // A route that leads back to the same key plays the self-loop effects instead of
        // teleporting.
        if (targetKey.get().equals(source)) {
            playSelfLoop(player, door.m_58899_());
            return true;
        }

        Optional<WorldDefinition> targetWorld = config.world(targetKey.get().worldId());
        Optional<DoorEndpoint> targetEndpoint = config.endpoint(targetKey.get().worldId(), targetKey.get().slot());
        if (targetWorld.isEmpty() || targetEndpoint.isEmpty()) {
            player.m_5661_(Component.m_237115_("message.elsewhere.route_invalid"), false);
            return true;
        }
        ServerLevel targetLevel = player.f_8924_.m_129880_(targetWorld.get().dimensionKey());
        if (targetLevel == null) {
            player.m_5661_(Component.m_237110_("message.elsewhere.world_unavailable", targetWorld.get().id), false);
            return true;
        }
        if (!DreamWorldLifecycleService.get(player.f_8924_).readyForEntry(targetLevel, targetWorld.get())) {
            player.m_5661_(Component.m_237113_("That dream is resetting; try the door again in a moment."), true);
            return true;
        }
        DoorEndpoint endpoint = targetEndpoint.get();
        BlockPos targetPos = endpoint.pos();
        BlockEntity targetBlockEntity = targetLevel.m_7702_(targetPos);
        // The endpoint position must hold a random Elsewhere door. A direct door or any other
        // block there is reported as missing, together with the encoded key and the position.
        if (!(targetBlockEntity instanceof ElsewhereDoorBlockEntity targetDoor) || targetDoor.isDirectDoor()) {
            player.m_5661_(Component.m_237110_("message.elsewhere.target_door_missing", targetKey.get().encoded(), targetPos.m_123344_()), false);
            return true;
        }
        // Rewrites the target door's slot and output side so its stored data matches the route
        // that led to it.
        if (!targetKey.get().slot().equals(targetDoor.randomSlot())) targetDoor.setRandomSlot(targetKey.get().slot());
        BlockState state = targetLevel.m_8055_(targetPos);
        // The live block state's facing wins; the endpoint's stored facing is used only when the
        // block there has no facing property.
        Direction facing = state.m_61138_(DoorBlock.f_52726_) ? state.m_61143_(DoorBlock.f_52726_) : endpoint.facingDirection();
        DoorOutputSide outputSide = endpoint.outputSide();
        targetDoor.setRandomOutputSide(outputSide);
        Direction outputDirection = outputSide.direction(facing);
        Vec3 position = findDoorArrival(targetLevel, targetPos, outputDirection);

        playDeparture(player, door.m_58899_());
        // The player faces along the output direction with pitch 0, so they arrive looking away
        // from the target door.
        dreams.teleportWithinDream(player, targetWorld.get(), position.f_82479_, position.f_82480_, position.f_82481_, outputDirection.m_122435_(), 0.0F);
        return true;
    }

    /**
     * A config entry found at this door's position overrides the destination stored on the door
     * and is copied into it, so the door keeps that destination if the entry later disappears.
     * Without an entry, the door's own dimension is used. A missing or unparseable dimension
     * returns false, meaning the door is unbound.
     */
    private static boolean activateDirect(ServerPlayer player, ElsewhereDoorBlockEntity door, DreamManager dreams) {
        WorldConfigRepository.Snapshot config = WorldConfigRepository.get().snapshot();
        Optional<WorldDefinition> sourceWorld = config.world(player.m_284548_());
        DirectDoorEndpoint configured = sourceWorld.flatMap(world -> config.directEndpointAt(world.id, door.m_58899_())).orElse(null);
        ResourceLocation destination;
        BlockPos pos;
        float yaw;
        float pitch;
        Optional<WorldDefinition> target;
        if (configured != null) {
            target = config.world(configured.targetWorld);
            if (target.isEmpty()) {
                player.m_5661_(Component.m_237113_("Direct door target world '" + configured.targetWorld + "' is not configured."), false);
                return true;
            }
            destination = target.get().dimensionId();
            pos = configured.targetPos();
            yaw = configured.yaw;
            pitch = configured.pitch;
            door.setDirectDestination(destination, pos, yaw, pitch);
        } else {
            destination = door.directDimension();
            if (destination == null) return false;
            target = config.world(destination);
            pos = door.directPos();
            yaw = door.directYaw();
            pitch = door.directPitch();
        }
        // Only the fallback branch can reach this with an empty target, because the configured
        // branch already returned on an empty world.
        if (target.isEmpty()) {
            player.m_5661_(Component.m_237110_("message.elsewhere.direct_outside_network", destination), false);
            return true;
        }
        ServerLevel targetLevel = player.f_8924_.m_129880_(target.get().dimensionKey());
        if (targetLevel == null) {
            player.m_5661_(Component.m_237110_("message.elsewhere.world_unavailable", target.get().id), false);
            return true;
        }
        if (!DreamWorldLifecycleService.get(player.f_8924_).readyForEntry(targetLevel, target.get())) {
            player.m_5661_(Component.m_237113_("That dream is resetting; try the door again in a moment."), true);
            return true;
        }
        playDeparture(player, door.m_58899_());
        // Arrival is the target block's horizontal centre at its stored yaw and pitch; unlike
        // random doors, no search for clear space is made.
        dreams.teleportWithinDream(player, target.get(), pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yaw, pitch);
        return true;
    }

    /** Scans upward from the block on the output side for a two-block-high clear space. */
    private static Vec3 findDoorArrival(ServerLevel level, BlockPos doorPos, Direction outputDirection) {
        BlockPos intended = doorPos.m_121945_(outputDirection);
        // Stopping two below the `m_151558_` value keeps each candidate's head block inside the
        // range checked. For example, if that value is 320, the last feet Y tried is 318.
        int highestFeetY = level.m_151558_() - 2;
        for (BlockPos candidate = intended; candidate.m_123342_() <= highestFeetY; candidate = candidate.m_7494_()) {
            if (clearPlayerSpace(level, candidate)) {
                return centered(candidate);
            }
        }
        // If no clear space is found up to the limit, the player is still placed at the blocked
        // spot beside the door.
        return centered(intended);
    }

    private static boolean clearPlayerSpace(ServerLevel level, BlockPos feet) {
        // Both the feet block and the block above must pass the shape test, giving the
        // two-block-high gap.
        return level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_();
    }

    private static Vec3 centered(BlockPos feet) {
        // Centres the position horizontally but keeps Y at the block's base; for example, (10, 64,
        // -3) becomes (10.5, 64, -2.5).
        return new Vec3(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5);
    }

    private static void playDeparture(ServerPlayer player, BlockPos pos) {
        // Effects are placed at the source door, with 32 particles spread around a point one block
        // above its base.
        player.m_284548_().m_5594_(null, pos, SoundEvents.f_11860_, SoundSource.BLOCKS, 0.6F, 1.15F);
        player.m_284548_().m_8767_(ParticleTypes.f_123760_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                32, 0.35, 0.8, 0.35, 0.05);
    }

    private static void playSelfLoop(ServerPlayer player, BlockPos pos) {
        var level = player.m_284548_();
        // Two sounds and 48 particles mark a route that loops back, distinct from the departure
        // effect.
        level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F, 0.55F);
        level.m_5594_(null, pos, SoundEvents.f_11859_, SoundSource.BLOCKS, 0.7F, 1.7F);
        level.m_8767_(ParticleTypes.f_123789_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                48, 0.4, 0.9, 0.4, 0.04);
    }
}
