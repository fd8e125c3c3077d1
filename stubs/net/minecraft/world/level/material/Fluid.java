// Stand-in for the host (Minecraft/Forge): Fluid.
package net.minecraft.world.level.material;

public class Fluid {
}
