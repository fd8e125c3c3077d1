// Stand-in for the host (Minecraft/Forge): ThrownExperienceBottle.
package net.minecraft.world.entity.projectile;

public class ThrownExperienceBottle extends ThrowableProjectile {
}
