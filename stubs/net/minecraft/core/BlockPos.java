// Stand-in for the host (Minecraft/Forge): BlockPos.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static class MutableBlockPos extends BlockPos { }
}
