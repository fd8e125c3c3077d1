// Stand-in for the host (Minecraft/Forge): Ocelot.
package net.minecraft.world.entity.animal;

public class Ocelot extends Animal {
}
