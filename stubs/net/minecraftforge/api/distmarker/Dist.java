// Stand-in for the host: Forge's physical sides. Written from the mod's callers.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
