// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.core;

import net.minecraft.client.Minecraft;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;
    public int m_122429_() { return 0; }
    public int m_122431_() { return 0; }
    public Direction.Axis m_122434_() { return null; }
    public float m_122435_() { return 0; }
    public static Direction m_122364_(double yRot) { return null; }
    public enum Axis {
        X, Y, Z;
    }
}
