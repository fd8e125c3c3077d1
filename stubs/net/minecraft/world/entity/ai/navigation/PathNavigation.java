// Stand-in for the host (Minecraft/Forge): PathNavigation.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
}
