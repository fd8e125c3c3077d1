// Stand-in for the host (Minecraft/Forge): LivingEntity.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
}
