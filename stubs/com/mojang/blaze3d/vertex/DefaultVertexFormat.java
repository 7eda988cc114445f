// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.Minecraft;

public class DefaultVertexFormat {
    public DefaultVertexFormat() { }
    public static final VertexFormat f_85815_ = null;
}
