// Stand-in for the host (Minecraft/Forge): ArmorItem.
package net.minecraft.world.item;

public class ArmorItem extends Item {
}
