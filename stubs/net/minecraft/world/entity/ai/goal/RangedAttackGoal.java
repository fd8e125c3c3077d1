// Stand-in for the host (Minecraft/Forge): RangedAttackGoal.
package net.minecraft.world.entity.ai.goal;

public class RangedAttackGoal extends Goal {
}
