// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.client.Minecraft;

public class Attributes {
    public Attributes() { }
    public static final Attribute f_22277_ = null;
}
