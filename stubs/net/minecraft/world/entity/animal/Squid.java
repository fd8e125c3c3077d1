// Stand-in for the host (Minecraft/Forge): Squid.
package net.minecraft.world.entity.animal;

public class Squid extends WaterAnimal {
}
