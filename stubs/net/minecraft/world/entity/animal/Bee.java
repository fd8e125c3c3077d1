// Stand-in for the host (Minecraft/Forge): Bee.
package net.minecraft.world.entity.animal;

public class Bee extends Animal {
}
