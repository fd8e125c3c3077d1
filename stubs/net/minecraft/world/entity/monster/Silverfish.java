// Stand-in for the host (Minecraft/Forge): Silverfish.
package net.minecraft.world.entity.monster;

public class Silverfish extends Monster {
}
