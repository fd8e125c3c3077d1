// Stand-in for the host (Minecraft/Forge): LightLayer.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK;
}
