// Stand-in for the host (Minecraft/Forge): Mob.
package net.minecraft.world.entity;

public class Mob extends LivingEntity {
}
