// Stand-in for the host (Minecraft/Forge): WanderingTrader.
package net.minecraft.world.entity.npc;

public class WanderingTrader extends AbstractVillager {
}
