// Stand-in for the host (Minecraft/Forge): AgeableMob.
package net.minecraft.world.entity;

public class AgeableMob extends PathfinderMob {
}
