// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.client.Minecraft;

public class BlockSetType {
    public BlockSetType() { }
    public static final BlockSetType f_271198_ = null; // needed by projmod (registry.ModBlocks: OAK)
}
