// Stand-in for the host (Minecraft/Forge): Pose.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, CROUCHING;
}
