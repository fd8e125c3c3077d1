// Stand-in for the host (Minecraft/Forge): AbstractGolem.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.PathfinderMob;

public class AbstractGolem extends PathfinderMob {
}
