// Stand-in for the host (Minecraft/Forge): Bat.
package net.minecraft.world.entity.ambient;

public class Bat extends AmbientCreature {
}
