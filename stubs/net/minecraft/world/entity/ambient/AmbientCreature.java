// Stand-in for the host (Minecraft/Forge): AmbientCreature.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.Mob;

public class AmbientCreature extends Mob {
}
