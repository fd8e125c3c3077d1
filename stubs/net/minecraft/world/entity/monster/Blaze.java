// Stand-in for the host (Minecraft/Forge): Blaze.
package net.minecraft.world.entity.monster;

public class Blaze extends Monster {
}
