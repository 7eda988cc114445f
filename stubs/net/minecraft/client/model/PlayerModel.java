// Stand-in for the host: the player model (wide or slim arms). Written from the mod's callers.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class PlayerModel<T> {
  private final ModelPart root;
  private final boolean slim;

  public PlayerModel(ModelPart part, boolean slim) {
    this.root = part;
    this.slim = slim;
  }

  public String toString() { return "PlayerModel[" + (slim ? "slim" : "wide") + "]"; }
}
