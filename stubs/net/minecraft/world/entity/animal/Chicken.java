// Stand-in for the host (Minecraft/Forge): Chicken.
package net.minecraft.world.entity.animal;

public class Chicken extends Animal {
}
