// Stand-in for the host (Minecraft/Forge): Hoglin.
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;

public class Hoglin extends Animal implements Enemy {
}
