// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.core.BlockPos;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.client.Minecraft;

public interface Coordinates {
    default BlockPos m_119568_(CommandSourceStack source) { return null; }
}
