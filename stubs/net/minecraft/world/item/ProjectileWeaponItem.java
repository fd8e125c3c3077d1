// Stand-in for the host (Minecraft/Forge): a weapon that shoots projectiles.
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(String id, int maxDamage, UseAnim anim) { super(id, maxDamage, anim, 0); }
}
