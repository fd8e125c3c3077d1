// Stand-in for the host (Minecraft/Forge): Block.
package net.minecraft.world.level.block;

public class Block {
}
