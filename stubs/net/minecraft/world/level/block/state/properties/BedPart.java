// Stand-in for the host: part of a bed. Written from the mod's callers.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD, FOOT;
}
