// Stand-in for the host (Minecraft/Forge): TrapDoorBlock.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
}
