// Stand-in for the host (Minecraft/Forge): WrappedGoal.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal extends Goal {
}
