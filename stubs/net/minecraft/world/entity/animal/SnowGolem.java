// Stand-in for the host (Minecraft/Forge): SnowGolem.
package net.minecraft.world.entity.animal;

public class SnowGolem extends AbstractGolem {
}
