// Stand-in for the host (Minecraft/Forge): Items.
package net.minecraft.world.item;

public class Items {
}
