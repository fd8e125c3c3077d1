// Stand-in for the host (Minecraft/Forge): Shulker.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.animal.AbstractGolem;

public class Shulker extends AbstractGolem implements Enemy {
}
