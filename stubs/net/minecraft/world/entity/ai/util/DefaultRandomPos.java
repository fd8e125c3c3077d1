// Stand-in for the host (Minecraft/Forge): DefaultRandomPos.
package net.minecraft.world.entity.ai.util;

public class DefaultRandomPos {
}
