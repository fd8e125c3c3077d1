// Stand-in for the host (Minecraft/Forge): Turtle.
package net.minecraft.world.entity.animal;

public class Turtle extends Animal {
}
