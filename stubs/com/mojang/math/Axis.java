// Stand-in for the host (Minecraft/Forge): Axis.
package com.mojang.math;

public interface Axis {
}
