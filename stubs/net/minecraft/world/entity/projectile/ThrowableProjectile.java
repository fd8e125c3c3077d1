// Stand-in for the host (Minecraft/Forge): ThrowableProjectile.
package net.minecraft.world.entity.projectile;

public class ThrowableProjectile extends Projectile {
}
