// Stand-in for the host (Minecraft/Forge): MagmaCube.
package net.minecraft.world.entity.monster;

public class MagmaCube extends Slime {
}
