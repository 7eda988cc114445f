// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.model.geom;

import net.minecraft.client.Minecraft;

public class ModelLayers {
    public ModelLayers() { }
    public static final ModelLayerLocation f_171162_ = null;
    public static final ModelLayerLocation f_171166_ = null;
}
