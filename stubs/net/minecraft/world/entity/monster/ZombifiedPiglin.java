// Stand-in for the host (Minecraft/Forge): ZombifiedPiglin.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.NeutralMob;

public class ZombifiedPiglin extends Zombie implements NeutralMob {
}
