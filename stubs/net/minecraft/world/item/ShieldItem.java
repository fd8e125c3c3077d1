// Stand-in for the host (Minecraft/Forge): ShieldItem.
package net.minecraft.world.item;

public class ShieldItem extends Item {
}
