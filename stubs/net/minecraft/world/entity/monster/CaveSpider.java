// Stand-in for the host (Minecraft/Forge): CaveSpider.
package net.minecraft.world.entity.monster;

public class CaveSpider extends Spider {
}
