// Stand-in for the host (Minecraft/Forge): Monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.PathfinderMob;

public class Monster extends PathfinderMob implements Enemy {
}
