// Stand-in for the host (Minecraft/Forge): SwordItem.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
}
