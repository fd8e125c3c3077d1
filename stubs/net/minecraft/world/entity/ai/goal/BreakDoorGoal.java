// Stand-in for the host (Minecraft/Forge): BreakDoorGoal.
package net.minecraft.world.entity.ai.goal;

public class BreakDoorGoal extends DoorInteractGoal {
}
