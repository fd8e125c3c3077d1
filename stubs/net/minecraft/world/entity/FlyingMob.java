// Stand-in for the host (Minecraft/Forge): FlyingMob.
package net.minecraft.world.entity;

public class FlyingMob extends Mob {
}
