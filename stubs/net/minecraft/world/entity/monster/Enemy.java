// Stand-in for the host (Minecraft/Forge): Enemy.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
