// Stand-in for the host (Minecraft/Forge): DoorBlock.
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
}
