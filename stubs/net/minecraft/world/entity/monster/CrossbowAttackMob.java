// Stand-in for the host (Minecraft/Forge): CrossbowAttackMob.
package net.minecraft.world.entity.monster;

public interface CrossbowAttackMob extends RangedAttackMob {
}
