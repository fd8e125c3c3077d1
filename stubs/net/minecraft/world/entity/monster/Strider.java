// Stand-in for the host (Minecraft/Forge): Strider.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.animal.Animal;

public class Strider extends Animal {
}
