// Stand-in for the host (Minecraft/Forge): ResourceLocation.
package net.minecraft.resources;

public class ResourceLocation {
}
