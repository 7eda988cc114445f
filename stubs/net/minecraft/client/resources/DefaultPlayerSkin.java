// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.resources;

import java.util.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.Minecraft;

public class DefaultPlayerSkin {
    public DefaultPlayerSkin() { }
    public static ResourceLocation m_118627_(UUID id) { return null; }
}
