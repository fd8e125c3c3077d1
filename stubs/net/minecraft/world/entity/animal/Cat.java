// Stand-in for the host (Minecraft/Forge): Cat.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.TamableAnimal;

public class Cat extends TamableAnimal {
}
