// Stand-in for the host (Minecraft/Forge): WitherBoss.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.monster.Monster;

public class WitherBoss extends Monster {
}
