// Stand-in for the host (Minecraft/Forge): Husk.
package net.minecraft.world.entity.monster;

public class Husk extends Zombie {
}
