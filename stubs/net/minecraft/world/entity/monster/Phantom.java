// Stand-in for the host (Minecraft/Forge): Phantom.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.FlyingMob;

public class Phantom extends FlyingMob implements Enemy {
}
