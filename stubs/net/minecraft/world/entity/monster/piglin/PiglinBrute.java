// Stand-in for the host (Minecraft/Forge): PiglinBrute.
package net.minecraft.world.entity.monster.piglin;

public class PiglinBrute extends AbstractPiglin {
}
