// Stand-in for the host (Minecraft/Forge): FluidTags.
package net.minecraft.tags;

public class FluidTags {
}
