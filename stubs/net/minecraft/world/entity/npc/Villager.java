// Stand-in for the host (Minecraft/Forge): Villager.
package net.minecraft.world.entity.npc;

public class Villager extends AbstractVillager {
}
