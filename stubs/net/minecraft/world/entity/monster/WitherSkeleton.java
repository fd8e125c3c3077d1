// Stand-in for the host (Minecraft/Forge): WitherSkeleton.
package net.minecraft.world.entity.monster;

public class WitherSkeleton extends AbstractSkeleton {
}
