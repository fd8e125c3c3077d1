// Stand-in for the host (Minecraft/Forge): MobType.
package net.minecraft.world.entity;

public class MobType {
}
