// Stand-in for the host (Minecraft/Forge): LandRandomPos.
package net.minecraft.world.entity.ai.util;

public class LandRandomPos {
}
