// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.util;

import net.minecraft.client.Minecraft;

public class Mth {
    public Mth() { }
    public static double m_14008_(double v, double min, double max) { return 0; }
    public static int m_14045_(int v, int min, int max) { return 0; }
    public static int m_14107_(double v) { return 0; }
    public static double m_14139_(double t, double a, double b) { return 0; }
    public static int m_14167_(float v) { return 0; }
}
