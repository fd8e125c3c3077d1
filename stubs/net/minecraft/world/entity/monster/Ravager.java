// Stand-in for the host (Minecraft/Forge): Ravager.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.raid.Raider;

public class Ravager extends Raider {
}
