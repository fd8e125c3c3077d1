// Stand-in for the host (Minecraft/Forge): OwnableEntity.
package net.minecraft.world.entity;

public interface OwnableEntity {
}
