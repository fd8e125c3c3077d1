// Stand-in for the host (Minecraft/Forge): a water animal; strolls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.level.Level;

public class WaterAnimal extends PathfinderMob {
    public WaterAnimal(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        // The game's WaterAnimal registers no goals; its subclasses bring their own.
        f_21345_.m_25352_(4, new RandomStrollGoal(this, 1.0));
    }

    @Override public MobType m_6336_() { return MobType.f_21644_; }
}
