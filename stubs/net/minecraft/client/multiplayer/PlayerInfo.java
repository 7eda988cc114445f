// Stand-in for the host: a tab-list entry (profile, skin, arm model). Written from the mod's callers.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
  private final GameProfile profile;
  private final UUID id;

  public PlayerInfo(GameProfile profile, UUID id) {
    this.profile = profile;
    this.id = id;
  }

  public String m_105336_() { return DefaultPlayerSkin.modelName(id); }

  public ResourceLocation m_105337_() { return DefaultPlayerSkin.m_118627_(id); }
}
