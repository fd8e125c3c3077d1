// Stand-in for the host (Minecraft/Forge): PolarBear.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.NeutralMob;

public class PolarBear extends Animal implements NeutralMob {
}
