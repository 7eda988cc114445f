// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.block;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class BedBlock extends Block {
    public BedBlock() { }
    public static final DirectionProperty f_54117_ = null;
    public static Optional<Vec3> m_260958_(EntityType<?> type, Level level, BlockPos pos, Direction facing, float yaw) { return null; }
}
