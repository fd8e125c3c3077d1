// Stand-in for the host (Minecraft/Forge): Pufferfish.
package net.minecraft.world.entity.animal;

public class Pufferfish extends AbstractFish {
}
