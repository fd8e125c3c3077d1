// Stand-in for the host (Minecraft/Forge): chunk coordinates packed into a long.
package net.minecraft.world.level;

public class ChunkPos {
    public static long m_45589_(int x, int z) { return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32); }
}
