// Stand-in for the host (Minecraft/Forge): WaterAnimal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAnimal extends PathfinderMob {
}
