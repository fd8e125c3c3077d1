// Stand-in for the host (Minecraft/Forge): the two light channels (sky, block).
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK;
}
