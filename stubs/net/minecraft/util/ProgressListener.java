// Stand-in for the host: save progress callback (the stand-in reports nothing). Written from the mod's callers.
package net.minecraft.util;

public interface ProgressListener {
}
