// Stand-in for the host (Minecraft/Forge): BlockItem.
package net.minecraft.world.item;

public class BlockItem extends Item {
}
