// Stand-in for the host: parsed x y z coordinates resolved against a command source. Written from the mod's callers.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public interface Coordinates {
    /** getPosition(source) */
    Vec3 m_6955_(CommandSourceStack source);

    /** getBlockPos(source) */
    default BlockPos m_119568_(CommandSourceStack source) {
        return BlockPos.m_274446_(m_6955_(source));
    }
}
