// Stand-in for the host (Minecraft/Forge): Pillager.
package net.minecraft.world.entity.monster;

public class Pillager extends AbstractIllager implements CrossbowAttackMob {
}
