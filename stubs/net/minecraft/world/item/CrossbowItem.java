// Stand-in for the host (Minecraft/Forge): CrossbowItem.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
}
