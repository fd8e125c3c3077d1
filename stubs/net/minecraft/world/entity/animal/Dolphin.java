// Stand-in for the host (Minecraft/Forge): Dolphin.
package net.minecraft.world.entity.animal;

public class Dolphin extends WaterAnimal {
}
