// Stand-in for the host (Minecraft/Forge): marker for hostile kinds.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
