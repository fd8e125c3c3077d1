// Stand-in for the host (Minecraft/Forge): TridentItem.
package net.minecraft.world.item;

public class TridentItem extends Item {
}
