// Stand-in for the host (Minecraft/Forge): Snowball.
package net.minecraft.world.entity.projectile;

public class Snowball extends ThrowableProjectile {
}
