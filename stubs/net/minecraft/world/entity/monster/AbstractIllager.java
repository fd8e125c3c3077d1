// Stand-in for the host (Minecraft/Forge): AbstractIllager.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.raid.Raider;

public class AbstractIllager extends Raider {
}
