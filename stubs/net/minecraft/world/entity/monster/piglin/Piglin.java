// Stand-in for the host (Minecraft/Forge): Piglin.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.monster.CrossbowAttackMob;

public class Piglin extends AbstractPiglin implements CrossbowAttackMob {
}
