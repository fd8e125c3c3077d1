// Stand-in for the host (Minecraft/Forge): MeleeAttackGoal.
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal extends Goal {
}
