// Stand-in for the host (Minecraft/Forge): Creeper.
package net.minecraft.world.entity.monster;

public class Creeper extends Monster {
}
