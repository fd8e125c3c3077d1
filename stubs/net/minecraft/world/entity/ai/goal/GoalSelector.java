// Stand-in for the host (Minecraft/Forge): GoalSelector.
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
}
