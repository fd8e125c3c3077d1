// Stand-in for the host (Minecraft/Forge): RangedAttackMob.
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
}
