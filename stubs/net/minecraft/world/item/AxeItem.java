// Stand-in for the host (Minecraft/Forge): AxeItem.
package net.minecraft.world.item;

public class AxeItem extends TieredItem {
}
