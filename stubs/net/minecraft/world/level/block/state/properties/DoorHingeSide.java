// Stand-in for the host: which side a door hinges on. Written from the mod's callers.
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide {
    LEFT, RIGHT;
}
