// Stand-in for the host (Minecraft/Forge): Vec3i.
package net.minecraft.core;

public class Vec3i {
}
