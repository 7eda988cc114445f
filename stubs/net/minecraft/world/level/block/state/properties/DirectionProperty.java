// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;
import net.minecraft.client.Minecraft;

public class DirectionProperty extends EnumProperty<Direction> {
    public DirectionProperty() { }
}
