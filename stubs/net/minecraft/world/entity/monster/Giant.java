// Stand-in for the host (Minecraft/Forge): Giant.
package net.minecraft.world.entity.monster;

public class Giant extends Monster {
}
