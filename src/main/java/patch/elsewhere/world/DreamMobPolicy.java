package patch.elsewhere.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;

import patch.elsewhere.entity.DreamBodyEntity;

/**
 * PassiveMobs/HostileMobs off keeps such mobs out of a dream world. Only mobs are judged: an Enemy
 * is hostile, any other mob passive. Players, dream bodies and non-mob entities always pass.
 */
public final class DreamMobPolicy {
    private DreamMobPolicy() {
    }

    public static boolean rejects(Entity entity, ServerLevel level) {
        if (!(entity instanceof Mob) || entity instanceof DreamBodyEntity) return false;
        return WorldConfigRepository.get().snapshot().world(level)
                .map(world -> forbids(world, entity))
                .orElse(false);
    }

    /**
     * Removes the already loaded mobs a world now forbids, e.g. after a reload turned a flag off.
     */
    public static void enforceLoaded(MinecraftServer server, WorldConfigRepository.Snapshot config) {
        for (WorldDefinition world : config.worlds()) {
            if (world.passiveMobs && world.hostileMobs) continue;
            ServerLevel level = server.m_129880_(world.dimensionKey());
            if (level == null) continue;
            List<Entity> entities = new ArrayList<>();
            level.m_8583_().forEach(entities::add);
            for (Entity entity : entities) {
                if (entity instanceof Mob && !(entity instanceof DreamBodyEntity) && forbids(world, entity)) {
                    entity.m_146870_();
                }
            }
        }
    }

    private static boolean forbids(WorldDefinition world, Entity entity) {
        return entity instanceof Enemy ? !world.hostileMobs : !world.passiveMobs;
    }
}
