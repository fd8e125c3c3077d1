// Stand-in for the host (Minecraft/Forge): FluidState.
package net.minecraft.world.level.material;

public class FluidState {
}
