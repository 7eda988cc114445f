// Stand-in for the host: Forge's logical side. Written from the mod's callers.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;
}
