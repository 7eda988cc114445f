// Stand-in for the host: the entity renderer factory. Written from the mod's callers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;

public interface EntityRendererProvider<T> {
  EntityRenderer<T> create(Context ctx);

  public static class Context {
    public Context() { }

    public ModelPart m_174023_(ModelLayerLocation layer) { return new ModelPart(layer); }
  }
}
