// Stand-in for the host (Minecraft/Forge): Rabbit.
package net.minecraft.world.entity.animal;

public class Rabbit extends Animal {
}
