// Stand-in for the host (Minecraft/Forge): PrimedTnt.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class PrimedTnt extends Entity {
}
