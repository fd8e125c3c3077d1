// Stand-in for the host (Minecraft/Forge): a raid that raiders can belong to.
package net.minecraft.world.entity.raid;

public class Raid {
}
