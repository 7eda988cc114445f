// Stand-in for the host: math helpers. Written from the mod's callers.
package net.minecraft.util;

public class Mth {
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    public static int m_14107_(double v) { return (int) Math.floor(v); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    public static int m_14167_(float v) { return (int) Math.ceil(v); }
}
