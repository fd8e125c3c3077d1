// Stand-in for the host (Minecraft/Forge): ItemStack.
package net.minecraft.world.item;

public class ItemStack {
}
