// Stand-in for the host (Minecraft/Forge): AbstractFish.
package net.minecraft.world.entity.animal;

public class AbstractFish extends WaterAnimal {
}
