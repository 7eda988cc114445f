// Stand-in for the host: the default skins picked from a player id. Written from the mod's callers.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
  public static ResourceLocation m_118627_(UUID id) {
    return new ResourceLocation("minecraft", isSlim(id) ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png");
  }

  public static boolean isSlim(UUID id) { return (id.hashCode() & 1) == 1; }

  public static String modelName(UUID id) { return isSlim(id) ? "slim" : "default"; }
}
