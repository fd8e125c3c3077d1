// Stand-in for the host (Minecraft/Forge): a mob with a baby stage (the baby flag lives on LivingEntity).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AgeableMob extends PathfinderMob {
    public AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    @Override public float m_20205_() { return baby ? super.m_20205_() / 2 : super.m_20205_(); }
    @Override public float m_20206_() { return baby ? super.m_20206_() / 2 : super.m_20206_(); }
}
