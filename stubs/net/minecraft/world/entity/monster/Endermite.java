// Stand-in for the host (Minecraft/Forge): Endermite.
package net.minecraft.world.entity.monster;

public class Endermite extends Monster {
}
