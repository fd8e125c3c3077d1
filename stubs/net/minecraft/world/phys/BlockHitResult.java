// Stand-in for the host (Minecraft/Forge): BlockHitResult.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
}
