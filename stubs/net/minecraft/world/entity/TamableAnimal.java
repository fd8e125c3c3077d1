// Stand-in for the host (Minecraft/Forge): TamableAnimal.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;

public class TamableAnimal extends Animal implements OwnableEntity {
}
