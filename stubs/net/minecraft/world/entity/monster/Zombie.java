// Stand-in for the host (Minecraft/Forge): Zombie.
package net.minecraft.world.entity.monster;

public class Zombie extends Monster {
}
