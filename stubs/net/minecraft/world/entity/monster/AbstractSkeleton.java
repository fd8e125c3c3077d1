// Stand-in for the host (Minecraft/Forge): AbstractSkeleton.
package net.minecraft.world.entity.monster;

public class AbstractSkeleton extends Monster implements RangedAttackMob {
}
