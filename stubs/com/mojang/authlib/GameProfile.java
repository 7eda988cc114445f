// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.authlib;

import net.minecraft.client.Minecraft;

public class GameProfile {
    public GameProfile() { }
    public String getName() { return null; }
}
