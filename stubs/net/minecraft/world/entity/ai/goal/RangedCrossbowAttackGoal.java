// Stand-in for the host (Minecraft/Forge): RangedCrossbowAttackGoal.
package net.minecraft.world.entity.ai.goal;

public class RangedCrossbowAttackGoal<T> extends Goal {
}
