// Stand-in for the host (Minecraft/Forge): Animal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;

public class Animal extends AgeableMob {
}
