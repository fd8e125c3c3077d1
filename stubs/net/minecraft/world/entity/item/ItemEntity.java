// Stand-in for the host (Minecraft/Forge): ItemEntity.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class ItemEntity extends Entity {
}
