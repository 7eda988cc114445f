// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.model.geom;

import net.minecraft.client.Minecraft;

public class ModelPart {
    public ModelPart() { }
}
