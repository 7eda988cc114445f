// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.brigadier.suggestion;

import net.minecraft.client.Minecraft;

public class SuggestionsBuilder {
    public SuggestionsBuilder() { }
}
