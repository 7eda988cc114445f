// Stand-in for the host: Forge's mod-bus renderer registration events. Written from the mod's callers.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
    public EntityRenderersEvent() { }

    public static class RegisterRenderers extends EntityRenderersEvent {
        /** Every provider registered through any posted event, by entity type. */
        private static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERERS = new LinkedHashMap<>();

        public RegisterRenderers() { }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                                                              EntityRendererProvider<T> provider) {
            RENDERERS.put(entityType, provider);
        }

        public static Map<EntityType<?>, EntityRendererProvider<?>> renderers() { return RENDERERS; }
    }
}
