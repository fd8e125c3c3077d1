// Stand-in for the host (Minecraft/Forge): Guardian.
package net.minecraft.world.entity.monster;

public class Guardian extends Monster {
}
