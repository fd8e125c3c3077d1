// Stand-in for the host (Minecraft/Forge): Vec3.
package net.minecraft.world.phys;

public class Vec3 {
}
