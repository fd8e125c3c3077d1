// Stand-in for the host (Minecraft/Forge): Stray.
package net.minecraft.world.entity.monster;

public class Stray extends AbstractSkeleton {
}
