// Stand-in for the host (Minecraft/Forge): Item.
package net.minecraft.world.item;

public class Item {
}
