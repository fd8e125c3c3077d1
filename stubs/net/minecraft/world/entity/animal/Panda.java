// Stand-in for the host (Minecraft/Forge): Panda.
package net.minecraft.world.entity.animal;

public class Panda extends Animal {
}
