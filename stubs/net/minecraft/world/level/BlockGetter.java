// Stand-in for the host (Minecraft/Forge): BlockGetter.
package net.minecraft.world.level;

public interface BlockGetter {
}
