// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.model;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;

public class PlayerModel<T> {
    public PlayerModel() { }
    public PlayerModel(ModelPart part, boolean slim) { }
}
