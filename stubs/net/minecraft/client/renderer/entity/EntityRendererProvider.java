// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;

public interface EntityRendererProvider<T> {
    public static class Context {
        public Context() { }
        public ModelPart m_174023_(ModelLayerLocation layer) { return null; }
    }
    Object m_174009_(EntityRendererProvider.Context context); // needed by projmod (Elsewhere renderer registration; real: EntityRenderer<T> create)
}
