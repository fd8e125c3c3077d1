// Stand-in for the host (Minecraft/Forge): AbstractVillager.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;

public class AbstractVillager extends AgeableMob {
}
