// Stand-in for the host (Minecraft/Forge): PiglinAi.
package net.minecraft.world.entity.monster.piglin;

public class PiglinAi {
}
