// Stand-in for the host (Minecraft/Forge): ProjectileWeaponItem.
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
}
