// Stand-in for the host (Minecraft/Forge): Direction.
package net.minecraft.core;

import com.mojang.math.Axis;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;
    public enum Axis { X, Y, Z }
}
