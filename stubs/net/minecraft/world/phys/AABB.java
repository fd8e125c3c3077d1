// Stand-in for the host (Minecraft/Forge): AABB.
package net.minecraft.world.phys;

public class AABB {
}
