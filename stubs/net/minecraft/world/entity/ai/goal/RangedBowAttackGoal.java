// Stand-in for the host (Minecraft/Forge): RangedBowAttackGoal.
package net.minecraft.world.entity.ai.goal;

public class RangedBowAttackGoal<T> extends Goal {
}
