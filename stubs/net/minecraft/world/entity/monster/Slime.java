// Stand-in for the host (Minecraft/Forge): Slime.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;

public class Slime extends Mob implements Enemy {
}
