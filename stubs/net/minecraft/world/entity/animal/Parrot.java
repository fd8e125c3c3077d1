// Stand-in for the host (Minecraft/Forge): Parrot.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.TamableAnimal;

public class Parrot extends TamableAnimal {
}
