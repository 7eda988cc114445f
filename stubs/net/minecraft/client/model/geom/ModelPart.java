// Stand-in for the host: a baked model part (named, no geometry). Written from the mod's callers.
package net.minecraft.client.model.geom;

public class ModelPart {
  private final ModelLayerLocation layer;
  public boolean visible = true;

  public ModelPart() { this(null); }

  public ModelPart(ModelLayerLocation layer) { this.layer = layer; }
}
