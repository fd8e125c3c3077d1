// Stand-in for the host (Minecraft/Forge): Level.
package net.minecraft.world.level;

public class Level implements BlockGetter {
}
