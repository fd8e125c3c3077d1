// Stand-in for the host (Minecraft/Forge): Drowned.
package net.minecraft.world.entity.monster;

public class Drowned extends Zombie {
}
