// Stand-in for the host (Minecraft/Forge): BowItem.
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
}
