// Stand-in for the host (Minecraft/Forge): TieredItem.
package net.minecraft.world.item;

public class TieredItem extends Item {
}
