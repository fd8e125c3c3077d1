// Stand-in for the host (Minecraft/Forge): NeutralMob.
package net.minecraft.world.entity;

public interface NeutralMob {
}
