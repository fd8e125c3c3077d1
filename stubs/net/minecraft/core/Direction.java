// Stand-in for the host (Minecraft/Forge): the six block faces with their unit steps.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int dx, dy, dz;

    Direction(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }

    public int m_122429_() { return dx; }
    public int m_122431_() { return dz; }

    /** The face whose step matches the given unit step (used by the block ray clip). */
    public static Direction of(int dx, int dy, int dz) {
        for (Direction d : values()) if (d.dx == dx && d.dy == dy && d.dz == dz) return d;
        return UP;
    }

    public enum Axis { X, Y, Z }
}
