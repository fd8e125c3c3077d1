// Stand-in for the host (Minecraft/Forge): HitResult.
package net.minecraft.world.phys;

public class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }
}
