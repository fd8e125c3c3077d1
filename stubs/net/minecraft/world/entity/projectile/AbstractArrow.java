// Stand-in for the host (Minecraft/Forge): AbstractArrow.
package net.minecraft.world.entity.projectile;

public class AbstractArrow extends Projectile {
}
