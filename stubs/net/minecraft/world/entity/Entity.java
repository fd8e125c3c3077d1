// Stand-in for the host (Minecraft/Forge): Entity.
package net.minecraft.world.entity;

public class Entity {
}
