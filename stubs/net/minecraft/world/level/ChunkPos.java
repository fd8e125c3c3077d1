// Stand-in for the host (Minecraft/Forge): ChunkPos.
package net.minecraft.world.level;

public class ChunkPos {
}
