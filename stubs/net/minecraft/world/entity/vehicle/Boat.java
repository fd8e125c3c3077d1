// Stand-in for the host (Minecraft/Forge): Boat.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;

public class Boat extends Entity {
}
