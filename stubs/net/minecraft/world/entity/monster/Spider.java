// Stand-in for the host (Minecraft/Forge): Spider.
package net.minecraft.world.entity.monster;

public class Spider extends Monster {
}
