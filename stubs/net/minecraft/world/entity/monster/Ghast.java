// Stand-in for the host (Minecraft/Forge): Ghast.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.FlyingMob;

public class Ghast extends FlyingMob implements Enemy {
}
