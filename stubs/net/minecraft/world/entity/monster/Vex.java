// Stand-in for the host (Minecraft/Forge): Vex.
package net.minecraft.world.entity.monster;

public class Vex extends Monster {
}
