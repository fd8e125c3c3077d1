// Stand-in for the host (Minecraft/Forge): Vindicator.
package net.minecraft.world.entity.monster;

public class Vindicator extends AbstractIllager {
}
