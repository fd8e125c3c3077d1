// Stand-in for the host (Minecraft/Forge): EntityType.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
