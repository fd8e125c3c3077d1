// Stand-in for the host (Minecraft/Forge): Zoglin.
package net.minecraft.world.entity.monster;

public class Zoglin extends Monster {
}
