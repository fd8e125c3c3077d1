// Stand-in for the host (Minecraft/Forge): Blocks.
package net.minecraft.world.level.block;

public class Blocks {
}
