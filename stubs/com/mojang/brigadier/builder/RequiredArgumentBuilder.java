// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package com.mojang.brigadier.builder;

import net.minecraft.client.Minecraft;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    public RequiredArgumentBuilder() { }
    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) { return null; }
}
