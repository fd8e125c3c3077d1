// Stand-in for the host (Minecraft/Forge): ThrownPotion.
package net.minecraft.world.entity.projectile;

public class ThrownPotion extends ThrowableProjectile {
}
