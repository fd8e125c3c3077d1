// Stand-in for the host (Minecraft/Forge): DoorInteractGoal.
package net.minecraft.world.entity.ai.goal;

public class DoorInteractGoal extends Goal {
}
