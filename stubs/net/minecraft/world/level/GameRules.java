// Stand-in for the host (Minecraft/Forge): GameRules.
package net.minecraft.world.level;

public class GameRules {
}
