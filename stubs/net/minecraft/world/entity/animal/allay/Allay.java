// Stand-in for the host (Minecraft/Forge): Allay.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.PathfinderMob;

public class Allay extends PathfinderMob {
}
