// Stand-in for the host (Minecraft/Forge): AbstractPiglin.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.monster.Monster;

public class AbstractPiglin extends Monster {
}
