// Stand-in for the host: a model layer id. Written from the mod's callers.
package net.minecraft.client.model.geom;

import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

public class ModelLayerLocation {
  private final ResourceLocation model;
  private final String layer;

  public ModelLayerLocation(ResourceLocation model, String layer) {
    this.model = model;
    this.layer = layer;
  }

  public boolean equals(Object o) {
    return o instanceof ModelLayerLocation other && Objects.equals(model, other.model) && layer.equals(other.layer);
  }

  public int hashCode() { return Objects.hash(model, layer); }

  public String toString() { return model + "#" + layer; }
}
