// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;

public class EntityType<T> {
    public EntityType() { }
    public static final EntityType<Player> f_20532_ = null;
    public T m_20615_(Level level) { return null; }
    // needed by projmod (registry.ModEntities)
    public static class Builder<T> {
        public static <T> EntityType.Builder<T> m_20704_(EntityType.EntityFactory<T> factory, MobCategory category) { return null; }
        public EntityType.Builder<T> m_20699_(float width, float height) { return null; }
        public EntityType<T> m_20712_(String id) { return null; }
    }
    // needed by projmod (registry.ModEntities)
    public interface EntityFactory<T> {
        T m_20721_(EntityType<T> type, Level level);
    }
}
