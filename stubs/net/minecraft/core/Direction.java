// Stand-in for the host: the six block directions. Written from the mod's callers.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int data2d;

    Direction(int stepX, int stepY, int stepZ, int data2d) {
        this.stepX = stepX; this.stepY = stepY; this.stepZ = stepZ; this.data2d = data2d;
    }

    public int m_122429_() { return stepX; }
    public int getStepY() { return stepY; }
    public int m_122431_() { return stepZ; }
    public Direction.Axis m_122434_() { return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z; }
    public float m_122435_() { return (data2d & 3) * 90.0F; }
    public static Direction m_122364_(double yRot) { return BY_2D[(int) Math.floor(yRot / 90.0D + 0.5D) & 3]; }
    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }
    public Direction m_122424_() { return getOpposite(); }
    /**
     * Up and down return themselves in this stub, unlike the game, which throws
     * IllegalStateException for them in either rotation.
     */
    public Direction getClockWise() { return data2d < 0 ? this : BY_2D[(data2d + 1) & 3]; }
    public Direction getCounterClockWise() { return data2d < 0 ? this : BY_2D[(data2d + 3) & 3]; }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String toString() { return getName(); }

    public enum Axis {
        X, Y, Z;
    }
}
