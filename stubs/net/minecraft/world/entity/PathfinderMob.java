// Stand-in for the host (Minecraft/Forge): PathfinderMob.
package net.minecraft.world.entity;

public class PathfinderMob extends Mob {
}
