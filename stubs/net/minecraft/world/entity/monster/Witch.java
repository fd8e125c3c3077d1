// Stand-in for the host (Minecraft/Forge): Witch.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.raid.Raider;

public class Witch extends Raider implements RangedAttackMob {
}
