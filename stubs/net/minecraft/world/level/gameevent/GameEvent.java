// Stand-in for the host (Minecraft/Forge): GameEvent.
package net.minecraft.world.level.gameevent;

public class GameEvent {
}
